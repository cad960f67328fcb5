#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids for layouts' @+id names and attrs' enum
values) so that aapt gives every resource that res/ defines the id R.java gives it. Fails when
res/ defines a resource that R.java lacks."""
import os, re, sys
import xml.etree.ElementTree as ET

RES = "src/main/res"
R_JAVA = "src/main/java/im/wode/wode/R.java"
GENERATED = ("public.xml", "ids_generated.xml")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "attr": "attr", "bool": "bool", "integer": "integer", "array": "array",
              "string-array": "array", "integer-array": "array", "drawable": "drawable"}

ids = {}
cls = None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r"public static final int\s+(\w+)\s*=\s*(\w+)\s*;", line)
    if m and cls != "styleable":
        ids[(cls, m.group(1))] = int(m.group(2), 0)

defined, layout_ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    path = os.path.join(RES, folder)
    for name in sorted(os.listdir(path)):
        file = os.path.join(path, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                layout_ids.update(re.findall(r'@\+id/(\w+)', open(file, encoding="utf-8").read()))
            continue
        if name in GENERATED:
            continue
        for el in ET.parse(file).getroot().iter():
            if el.tag in ("enum", "flag"):
                # aapt makes each enum or flag value of an attr an id as well.
                layout_ids.add(el.get("name"))
                continue
            type_ = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
            if type_ and el.get("name") and not el.get("name").startswith("android:"):
                defined.add((type_, el.get("name")))

def r_id(type_, name):
    return ids.get((type_, name.replace(".", "_")))

missing = sorted(d for d in defined if r_id(*d) is None)
if missing:
    sys.exit("res/ defines resources that R.java lacks: %s" % missing)
missing = sorted(i for i in layout_ids if ("id", i) not in ids)
if missing:
    sys.exit("layouts declare ids that R.java lacks: %s" % missing)

os.makedirs(os.path.join(RES, "values"), exist_ok=True)
with open(os.path.join(RES, "values", "ids_generated.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for i in sorted(layout_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")
defined.update(("id", i) for i in layout_ids)
with open(os.path.join(RES, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for type_, name in sorted(defined):
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (type_, name, r_id(type_, name)))
    out.write("</resources>\n")
