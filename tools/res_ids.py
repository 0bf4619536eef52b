#!/usr/bin/env python3
"""Merges resource folders into one and pins every resource that exists to the id the committed R.java names.

usage: res_ids.py OUT_DIR RES_DIR... (later folders override earlier ones file by file)
Writes OUT_DIR/values/public.xml (a <public> entry for each resource found) and OUT_DIR/values/r_ids.xml
(an <item type="id"> for each R.id not declared elsewhere), as aapt 1 needs them to keep R.java's ids.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
R_JAVA = os.path.join(HERE, "..", "src", "main", "java", "com", "lanterix", "tanghulu", "R.java")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "array": "array", "string-array": "array",
              "integer-array": "array", "drawable": "drawable"}

def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return ids

def main(out, dirs):
    shutil.rmtree(out, ignore_errors=True)
    for d in dirs:
        if os.path.isdir(d):
            shutil.copytree(d, out, dirs_exist_ok=True)
    found, declared_ids = set(), set()
    for sub in os.listdir(out):
        kind = sub.split("-")[0]
        path = os.path.join(out, sub)
        for f in os.listdir(path):
            if kind != "values":
                found.add((kind, f.split(".")[0]))
                if kind == "layout":
                    for n in re.findall(r'@\+id/(\w+)', open(os.path.join(path, f), encoding="utf-8").read()):
                        declared_ids.add(n)
                continue
            for el in ET.parse(os.path.join(path, f)).getroot():
                name = el.get("name")
                if el.tag == "declare-styleable":
                    found.update(("attr", a.get("name")) for a in el if a.get("format") or len(a))
                elif el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), name))
                    if el.get("type") == "id":
                        declared_ids.add(name)
                elif el.tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[el.tag], name.replace(".", "_") if el.tag == "style" else name))
    r = read_r()
    names = {}  # R name -> resource name (styles keep their dots)
    for kind, name in list(found):
        if kind == "style":
            names[(kind, name)] = name
    for sub in os.listdir(out):
        if sub.startswith("values"):
            for f in os.listdir(os.path.join(out, sub)):
                for el in ET.parse(os.path.join(out, sub, f)).getroot():
                    if el.tag == "style":
                        names[("style", el.get("name").replace(".", "_"))] = el.get("name")
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "r_ids.xml"), "w", encoding="utf-8") as w:
        w.write("<resources>\n")
        for name in sorted(set(r.get("id", {})) - {n for k, n in found if k == "id"}):
            w.write(f'  <item type="id" name="{name}"/>\n')
        w.write("</resources>\n")
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as w:
        w.write("<resources>\n")
        for kind in sorted(r):
            for name, value in sorted(r[kind].items()):
                if kind == "id" or (kind, name) in found:
                    w.write(f'  <public type="{kind}" name="{names.get((kind, name), name)}" id="0x{value:08x}"/>\n')
        w.write("</resources>\n")

if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2:])
