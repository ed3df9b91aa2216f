#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and values/ids.xml so that aapt gives every resource
the number that R.java holds. Run from the project's root after adding resources."""
import os, re

RES = "src/main/res"
r_java = open("src/main/java/com/pelmevio/camel/R.java", encoding="utf-8").read()
numbers = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)\s*=\s*(\d+);", block.group(2)):
        numbers[(block.group(1), name)] = int(value)

defined, ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        if f in ("public.xml", "ids.xml"):
            continue
        if not f.endswith(".xml"):
            defined.add((kind, f.split(".")[0]))
            continue
        text = open(os.path.join(RES, folder, f), encoding="utf-8").read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != "values":
            defined.add((kind, f.split(".")[0]))
            continue
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|item type="\w+")\s[^>]*?name="([\w.]+)"', text):
            tag = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            tag = re.sub(r'item type="(\w+)"', r"\1", tag)
            defined.add((tag, name.replace(".", "_")))
java = ""
for top in ("src/main/java", "stubs"):
    for root, _, files in os.walk(top):
        for f in files:
            if f.endswith(".java") and f != "R.java":
                java += open(os.path.join(root, f), encoding="utf-8").read()
ids.update(re.findall(r"R\.id\.(\w+)", java))
ids = sorted(i for i in ids if ("id", i) in numbers)
defined.update(("id", i) for i in ids)

def res_name(kind, name):
    if kind == "style":
        for folder in os.listdir(RES):
            for f in os.listdir(os.path.join(RES, folder)) if folder.startswith("values") else []:
                m = re.search(r'<style\s+name="(%s)"' % name.replace("_", "[._]"), open(os.path.join(RES, folder, f), encoding="utf-8").read())
                if m:
                    return m.group(1)
    return name

with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(numbers.items(), key=lambda kv: kv[1]):
        if (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, res_name(kind, name), value))
    out.write("</resources>\n")
with open(os.path.join(RES, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids:
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")
