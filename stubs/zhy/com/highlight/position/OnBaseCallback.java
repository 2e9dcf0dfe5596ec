// Stand-in for HighLight's position callbacks' base (not served by the registry): places a tip
// beside the highlighted view, moved on by an offset.
package zhy.com.highlight.position;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback implements HighLight.OnPosCallback {

    protected final float offset;

    protected OnBaseCallback(float offset) {
        this.offset = offset;
    }
}
