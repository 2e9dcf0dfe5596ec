#!/usr/bin/env python3
"""Finds which listed files now compile: starts from tools/not-compiled.txt less the files given
(or, with --all, from an empty list), compiles, moves each file that has an error back onto the
list, and repeats until the compile passes. Writes the result to tools/not-compiled.txt.

    python3 tools/shrink-list.py [--all] [path-prefix ...]
"""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listing = os.path.join(base, "tools", "not-compiled.txt")
err = re.compile(r"\[ERROR\] .*?/target/app-src/(\S+?\.(?:kt|java))[:\s]")


def read():
    with open(listing) as f:
        lines = f.read().splitlines()
    head = [l for l in lines if l.startswith("#")]
    return head, [l for l in lines if l and not l.startswith("#")]


def write(head, files):
    with open(listing, "w") as f:
        f.write("\n".join(head + sorted(set(files))) + "\n")


def main():
    args = sys.argv[1:]
    head, listed = read()
    original = list(listed)
    if "--all" in args:
        excluded = set()
    else:
        prefixes = [a for a in args if not a.startswith("--")]
        excluded = set(f for f in listed if not any(f.startswith(p) for p in prefixes))
    for round_ in range(1, 40):
        write(head, excluded)
        out = subprocess.run(["mvn", "-o", "-B", "compile"], cwd=base, capture_output=True, text=True).stdout
        if "BUILD SUCCESS" in out:
            print(f"round {round_}: compiles; {len(set(original) - excluded)} files came off the list, {len(excluded)} stay")
            return 0
        bad = set(err.findall(out)) - excluded
        if not bad:
            print(out[-4000:])
            print("build fails outside the listed files; list restored")
            write(head, original)
            return 1
        print(f"round {round_}: {len(bad)} more files with errors")
        excluded |= bad
    return 1


if __name__ == "__main__":
    sys.exit(main())
