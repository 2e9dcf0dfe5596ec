/*
 * Defines the music state, loop and cache constants, and the singleton that owns the single
 * player. A play request goes through playMusic. A cached file goes straight to startPlayer;
 * otherwise downloadMusic writes a .tmp file, renames it, trims the cache, then plays it. Player
 * completion feeds onMusicComplete, which uses nextMusic over the scene's play list and may page
 * in more cards. curCard and curState are the shared state every query reads, and setState is the
 * only place that changes curState, rolls the disc and posts MusicStateChangedEvent.
 */
package com.taltenia.GongMing.Beans

import com.taltenia.GongMing.App.BaseApplication
import com.taltenia.GongMing.UI.Component.YYMusicCircleViewManager
import com.taltenia.GongMing.UI.Component.YYToast
import com.taltenia.GongMing.Utils.SPUtils
import com.taltenia.GongMing.Utils.StringUtils
import com.taltenia.GongMing.Utils.UIUtils
import com.taltenia.GongMing.Utils.YYMediaPlayer
import com.taltenia.GongMing.network.YYHttpRequestUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import bramenix.kyle.library_third.context.ContextUtils
import bramenix.kyle.library_third.gson.GsonUtils

/**
 * Values held in curState; Downloading also covers the prepare phase inside startPlayer.
 */
val YYMusicState_Stop = 0
val YYMusicState_Pause = 1
val YYMusicState_Downloading = 2
val YYMusicState_Playing = 3

/**
 * trimCache keeps at most this many .mp3 files; .tmp files are not counted.
 */
val MaxCacheMusicCount = 12

/**
 * Progress scale, where 1000 means the end of the track.
 */
val MusicProgressMaxValue = 1000

val YYMusicLoop_Single = 0
val YYMusicLoop_List = 1

/**
 * Key under which SPUtils stores loopType; list loop is the default when nothing is stored.
 */
val SPKey_LoopType = "SPKey_LoopType"

/**
 * 音乐卡片的播放：一次只播一张卡片的音乐，先下载到本地缓存（最多 MaxCacheMusicCount 首）再播放；
 * 播放列表按场景（Feeds、广场、文集）从服务器加载。状态变化发 MusicStateChangedEvent，
 * 自动切到下一首时发 PlayNextMusicEvent。主线程调用。
 */
object YYMusicManager {

    /**
     * The floating disc of the playing card; made on the first play.
     */
    var musicCircleViewManager: YYMusicCircleViewManager? = null

    var loopType: Int = SPUtils.getInstance(ContextUtils.getAppContext()).getInt(SPKey_LoopType, YYMusicLoop_List)

    private var player: YYMediaPlayer? = null
    private var curCard: BaseTextCard? = null
    private var curState = YYMusicState_Stop

    /**
     * Cards in server order, with no two alike by identity or textcardid; setPlayListScene empties
     * it when the scene or anchor card changes.
     */
    private var playList = ArrayList<BaseTextCard>()
    private var playListScene = musicScene_Square
    private var playListCard: BaseTextCard? = null
    /**
     * Paging token from the last load; while it is non-empty, nextMusic returns null at the end of
     * the list so that more can be loaded.
     */
    private var playListMoreextra: String? = null
    /**
     * Stops loads from overlapping: a call made during a load is dropped, and its completion never
     * runs.
     */
    private var isLoadingPlayList = false

    private val musicDir: File
        get() = File(ContextUtils.getAppContext().filesDir, "music")

    /**
     * Named by the md5 of the url, so the same url always maps to the same cache file.
     */
    private fun musicFileName(url: String): String = StringUtils.md5(url, null) + ".mp3"

    /**
     * The cached file of this music url, or null while it is not downloaded.
     */
    fun filePathForMusic(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val file = File(musicDir, musicFileName(url))
        return if (file.exists()) file.absolutePath else null
    }

    fun curCard(): BaseTextCard? = curCard

    private fun isCurCard(card: BaseTextCard?): Boolean {
        val cur = curCard ?: return false
        if (card == null) {
            return false
        }
        // Matches by identity or by an equal non-null textcardid, so a re-fetched copy of the
        // current card still counts as current.
        return card === cur || (card.textcardid != null && card.textcardid == cur.textcardid)
    }

    fun musicStateForCard(card: BaseTextCard?): Int {
        return if (isCurCard(card)) curState else YYMusicState_Stop
    }

    private fun hasPlayer(): Boolean {
        // Only Playing and Pause mean the player is prepared; during Downloading a player may
        // exist, but its duration and position are not read.
        return player != null && (curState == YYMusicState_Playing || curState == YYMusicState_Pause)
    }

    /**
     * Progress of the card's music out of MusicProgressMaxValue; 0 when it is not the current one.
     */
    fun progressForCard(card: BaseTextCard?): Int {
        if (!isCurCard(card) || !hasPlayer()) {
            return 0
        }
        val duration = player!!.duration
        if (duration <= 0) {
            return 0
        }
        // The position is widened to Long because a position above about 2,147,483 ms times 1000
        // would overflow Int; for example, 90000 of 180000 ms gives 500.
        return (player!!.currentPosition.toLong() * MusicProgressMaxValue / duration).toInt()
    }

    /**
     * Played time of the card's music in ms.
     */
    fun playTimeForCard(card: BaseTextCard?): Int {
        if (!isCurCard(card) || !hasPlayer()) {
            return 0
        }
        return player!!.currentPosition
    }

    /**
     * Duration of the current music in ms, 0 when nothing is loaded.
     */
    fun curMusicDuration(): Int {
        if (!hasPlayer()) {
            return 0
        }
        return player!!.duration
    }

    fun seekTo(ratio: Float, card: BaseTextCard) {
        if (!isCurCard(card) || !hasPlayer()) {
            return
        }
        val duration = player!!.duration
        if (duration <= 0) {
            return
        }
        // For example, ratio 0.25 on a 200000 ms track seeks to 50000 ms; the new progress is then
        // posted for listeners.
        player!!.seekTo((duration * ratio).toInt())
        EventBus.getDefault().post(MusicProgressChangedEvent(progressForCard(card)))
    }

    fun changeLoop() {
        loopType = if (loopType == YYMusicLoop_Single) YYMusicLoop_List else YYMusicLoop_Single
        SPUtils.getInstance(ContextUtils.getAppContext()).putInt(SPKey_LoopType, loopType)
    }

    private fun setState(state: Int) {
        curState = state
        musicCircleViewManager?.startRolling(state == YYMusicState_Playing)
        // Every call posts an event, even when the state is unchanged.
        EventBus.getDefault().post(MusicStateChangedEvent(state))
    }

    private fun releasePlayer() {
        val p = player ?: return
        // player is cleared before stop and release, so callbacks of the old instance, which check
        // player === p, ignore anything that arrives late.
        player = null
        try {
            // Exceptions from stop are swallowed so that release still runs.
            p.stop()
        } catch (e: Exception) {
        }
        p.release()
    }

    fun playMusic(card: BaseTextCard?) {
        if (card == null || card.musicurl.isNullOrEmpty()) {
            return
        }
        if (isCurCard(card)) {
            // Repeated play requests while playing or loading are ignored instead of restarting
            // the track.
            if (curState == YYMusicState_Playing || curState == YYMusicState_Downloading) {
                return
            }
            // Resuming reuses the paused player and keeps its position; from Stop, the same card
            // falls through and starts over.
            if (curState == YYMusicState_Pause && player != null) {
                player?.start()
                showCircleView(card)
                setState(YYMusicState_Playing)
                return
            }
        }

        // For any other card, or the same card after Stop, the old player is dropped before
        // curCard switches.
        releasePlayer()
        curCard = card
        showCircleView(card)
        val localPath = card.localMusicPath
        if (localPath != null && File(localPath).exists()) {
            startPlayer(card, localPath)
        } else {
            // A stale path is cleared so the card is not treated as cached again.
            card.localMusicPath = null
            downloadMusic(card)
        }
    }

    private fun downloadMusic(card: BaseTextCard) {
        setState(YYMusicState_Downloading)
        val url = card.musicurl!!
        val dir = musicDir
        dir.mkdirs()
        val name = musicFileName(url)
        // Downloading under a .tmp name means a partial file never matches the .mp3 name that
        // filePathForMusic and playback look for.
        val tmpName = "$name.tmp"
        YYHttpRequestUtils.downloadFile(url, dir.absolutePath, tmpName, {
            val tmpFile = File(dir, tmpName)
            val file = File(dir, name)
            // The cache is trimmed only after the rename succeeds.
            if (tmpFile.renameTo(file)) {
                trimCache()
            }
            // The user may have switched cards or stopped during the download; the file is then
            // kept but not played.
            if (isCurCard(card) && curState == YYMusicState_Downloading && file.exists()) {
                startPlayer(card, file.absolutePath)
            }
        }, {
            File(dir, tmpName).delete()
            // A failure changes state and shows the toast only if this card is still the one
            // waiting.
            if (isCurCard(card) && curState == YYMusicState_Downloading) {
                setState(YYMusicState_Stop)
                YYToast.makeText(UIUtils.getContext(), "音乐加载失败，请重试", 1000).show()
            }
        })
    }

    private fun startPlayer(card: BaseTextCard, path: String) {
        val p = YYMediaPlayer()
        player = p
        // State stays Downloading until prepared, so the UI keeps showing loading while the player
        // prepares.
        setState(YYMusicState_Downloading)
        try {
            p.setDataSource(path)
            p.setOnPreparedListener {
                // Ignores a prepared callback from a player that has since been replaced or
                // released.
                if (player === p && isCurCard(card)) {
                    it.start()
                    setState(YYMusicState_Playing)
                }
            }
            p.setOnCompletionListener {
                if (player === p) {
                    onMusicComplete(card)
                }
            }
            p.setOnErrorListener { _, _, _ ->
                if (player === p) {
                    releasePlayer()
                    setState(YYMusicState_Stop)
                }
                true
            }
            p.prepareAsync()
        } catch (e: Exception) {
            releasePlayer()
            setState(YYMusicState_Stop)
        }
    }

    /**
     * Single loop plays the card again; list loop goes on to the next card of the play list, or
     * stops when there is none.
     */
    private fun onMusicComplete(card: BaseTextCard) {
        if (loopType == YYMusicLoop_Single) {
            // Single loop reuses the same prepared player, so no state change or event is posted.
            player?.seekTo(0)
            player?.start()
            return
        }
        val next = nextMusic()
        if (next != null && !isCurCard(next)) {
            // stopMusic hides the disc and playMusic shows it again with the next card;
            // PlayNextMusicEvent carries the card that just finished.
            stopMusic(card)
            playMusic(next)
            EventBus.getDefault().post(PlayNextMusicEvent(card))
        } else if (next == null && !playListMoreextra.isNullOrEmpty()) {
            releasePlayer()
            setState(YYMusicState_Stop)
            startLoadCurBookPlayListWithCompletion {
                val more = nextMusic()
                if (isCurCard(card) && curState == YYMusicState_Stop && more != null && !isCurCard(more)) {
                    stopMusic(card)
                    playMusic(more)
                    EventBus.getDefault().post(PlayNextMusicEvent(card))
                }
            }
        } else {
            // Nothing to play next: playback ends, but the disc stays visible.
            releasePlayer()
            setState(YYMusicState_Stop)
        }
    }

    fun pauseMusic(card: BaseTextCard?) {
        if (!isCurCard(card) || curState != YYMusicState_Playing) {
            return
        }
        player?.pause()
        setState(YYMusicState_Pause)
    }

    /**
     * Stops the card's music (the current one when card is null) and hides the disc.
     */
    fun stopMusic(card: BaseTextCard?) {
        // A null card means whatever is current; a card that is not current is ignored.
        if (card != null && !isCurCard(card)) {
            return
        }
        releasePlayer()
        musicCircleViewManager?.hide()
        setState(YYMusicState_Stop)
    }

    /**
     * Makes the card the current one without playing it, so that the next and previous cards are
     * counted from it.
     */
    fun setPauseCard(card: BaseTextCard?) {
        if (card == null) {
            return
        }
        if (isCurCard(card)) {
            pauseMusic(card)
            return
        }
        // Only the player is released and state reset; the disc is left as it is.
        releasePlayer()
        curCard = card
        setState(YYMusicState_Stop)
    }

    /**
     * Starts a new play list for the scene (musicScene_*), around the given card; it is loaded by
     * startLoadCurBookPlayListWithCompletion.
     */
    fun setPlayListScene(scene: Int, card: BaseTextCard?) {
        // The same scene and anchor keep the list and paging token, so the next load appends;
        // otherwise the list starts empty.
        if (scene != playListScene || !isSameCard(card, playListCard)) {
            playList = ArrayList()
            playListMoreextra = null
        }
        playListScene = scene
        playListCard = card
    }

    private fun isSameCard(a: BaseTextCard?, b: BaseTextCard?): Boolean {
        if (a == null || b == null) {
            // Two nulls count as the same anchor; a single null does not.
            return a === b
        }
        return a === b || (a.textcardid != null && a.textcardid == b.textcardid)
    }

    /**
     * Loads (more of) the play list of the current scene; completion runs on the calling thread
     * once the cards are in.
     */
    fun startLoadCurBookPlayListWithCompletion(completion: (() -> Unit)?) {
        if (isLoadingPlayList) {
            return
        }
        isLoadingPlayList = true
        val params = HashMap<String, Any?>()
        params["scene"] = playListScene.toString()
        // Falls back to the current card when no anchor card was set.
        val card = playListCard ?: curCard
        card?.textcardid?.let { params["cardid"] = it }
        card?.getDBBookId()?.let {
            // bookid is sent only in the book scene.
            if (playListScene == musicScene_Book) {
                params["bookid"] = it
            }
        }
        playListMoreextra?.let { params["moreextra"] = it }
        YYHttpRequestUtils.postRequestForRspBody(YYHttpRequestUtils.url_NextMusic, YYHttpRequestUtils.BASE_URL, params, { body ->
            isLoadingPlayList = false
            val musicList = try {
                GsonUtils.getGsonInstance().fromJson(body?.string(), MusicList::class.java)
            } catch (e: Exception) {
                null
            }
            // On a parse failure, completion is not called and the list and token stay unchanged.
            if (musicList != null) {
                musicList.textcardlist?.forEach { item ->
                    if (item.isMusicCard() && playList.none { isSameCard(it, item) }) {
                        playList.add(item)
                    }
                }
                // The token is replaced even with null, which marks the list as complete.
                playListMoreextra = musicList.moreextra
                completion?.invoke()
            }
        }, { _, _ ->
            isLoadingPlayList = false
        })
    }

    private fun indexOfCurCard(): Int {
        return playList.indexOfFirst { isCurCard(it) }
    }

    /**
     * The card after the current one in the play list. At the end the list starts again, unless
     * the server has more to load (then null, and the caller loads more).
     */
    fun nextMusic(): BaseTextCard? {
        if (playList.isEmpty()) {
            return null
        }
        val index = indexOfCurCard()
        // When the current card is not in the list, playback starts from the list's first card.
        if (index < 0) {
            return playList[0]
        }
        if (index + 1 < playList.size) {
            return playList[index + 1]
        }
        // For example, with 3 cards and the current one at index 2, a token gives null so more can
        // be loaded, and no token wraps to index 0; a single card never follows itself.
        if (!playListMoreextra.isNullOrEmpty() || playList.size <= 1) {
            return null
        }
        return playList[0]
    }

    /**
     * The card before the current one; from the first card it goes to the last.
     */
    fun previousMusic(): BaseTextCard? {
        if (playList.isEmpty()) {
            return null
        }
        val index = indexOfCurCard()
        if (index < 0) {
            return playList[0]
        }
        if (index - 1 >= 0) {
            return playList[index - 1]
        }
        // A one-card list has no previous card; unlike nextMusic, the paging token does not block
        // wrapping.
        if (playList.size <= 1) {
            return null
        }
        return playList[playList.size - 1]
    }

    private fun showCircleView(card: BaseTextCard) {
        var manager = musicCircleViewManager
        // The disc manager is set up once and attached to whatever activity is on top at that
        // moment; later plays only refill and show it.
        if (manager == null) {
            manager = YYMusicCircleViewManager.sharedInstance()
            musicCircleViewManager = manager
            (ContextUtils.getAppContext() as BaseApplication).curTopActivity()?.let {
                manager.attachToActivity(it)
            }
        }
        manager.fillDataWithTextCard(card)
        manager.showInView()
    }

    /**
     * After a detail page closed, the disc stays only while music is playing.
     */
    fun onMusicDetailPageClose() {
        if (curState != YYMusicState_Playing && curState != YYMusicState_Downloading) {
            musicCircleViewManager?.hide()
        }
    }

    /**
     * Keeps the MaxCacheMusicCount most recently downloaded files.
     */
    private fun trimCache() {
        val files = musicDir.listFiles { f -> f.isFile && f.name.endsWith(".mp3") } ?: return
        if (files.size <= MaxCacheMusicCount) {
            return
        }
        // Sorted newest first by modification time, so the files from index 12 on are the oldest
        // and get deleted.
        files.sortByDescending { it.lastModified() }
        for (i in MaxCacheMusicCount until files.size) {
            files[i].delete()
        }
    }

    /**
     * Deletes the cached music files and returns the bytes freed. Runs off the main thread.
     */
    fun clearCache(): Long {
        var size = 0L
        // Every plain file in the directory is counted, .tmp files included.
        musicDir.listFiles()?.forEach {
            if (it.isFile) {
                val length = it.length()
                if (it.delete()) {
                    // Only the bytes of files actually deleted are added.
                    size += length
                }
            }
        }
        // The current card's stored path would point at a deleted file, so it is cleared and the
        // next play downloads again.
        curCard?.localMusicPath = null
        return size
    }
}
