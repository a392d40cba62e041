#!/usr/bin/env python3
# Writes the stand-in portal's course files into data/files: a small SCORM 1.2 package (.zip with its manifest and
# launch page) for each SCORM module and a one-page PDF for each reference-material module named in courses.json.
# Run it from stubs/server after changing the modules; its output is committed.
import json, re, zipfile, pathlib

data = pathlib.Path("data")
text = re.sub(r"^//.*$", "", (data / "courses.json").read_text(), flags=re.M)
courses = json.loads(text)

SCO = """<!DOCTYPE html>
<html><head><meta name="viewport" content="width=device-width, initial-scale=1"><title>%(name)s</title>
<script>
var api = null;
for (var w = window; w && !api; w = w.parent) { api = w.API || null; if (w == w.parent) break; }
function begin() { if (api) { api.LMSInitialize(""); api.LMSSetValue("cmi.core.lesson_status", "incomplete"); } }
function finish() {
    if (api) {
        api.LMSSetValue("cmi.core.score.raw", "100");
        api.LMSSetValue("cmi.core.lesson_status", "completed");
        api.LMSSetValue("cmi.core.session_time", "0000:05:00");
        api.LMSFinish("");
    }
    document.getElementById("done").style.display = "block";
}
</script></head>
<body onload="begin()" style="font-family: sans-serif; padding: 16px;">
<h2>%(name)s</h2><p>%(course)s</p>
<button onclick="finish()">Complete this lesson</button>
<p id="done" style="display: none;">Lesson completed.</p>
</body></html>
"""

MANIFEST = """<?xml version="1.0" encoding="UTF-8"?>
<manifest identifier="module-%(id)s" version="1.0" xmlns="http://www.imsproject.org/xsd/imscp_rootv1p1p2"
    xmlns:adlcp="http://www.adlnet.org/xsd/adlcp_rootv1p2">
  <metadata><schema>ADL SCORM</schema><schemaversion>1.2</schemaversion></metadata>
  <organizations default="org"><organization identifier="org"><title>%(name)s</title>
    <item identifier="item" identifierref="sco"><title>%(name)s</title></item></organization></organizations>
  <resources><resource identifier="sco" type="webcontent" adlcp:scormtype="sco" href="index.html">
    <file href="index.html"/></resource></resources>
</manifest>
"""


def pdf(lines):
    content = "BT /F1 24 Tf 72 760 Td (%s) Tj /F1 12 Tf" % lines[0]
    for line in lines[1:]:
        content += " 0 -24 Td (%s) Tj" % line
    content += " ET"
    objects = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
               "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> "
               "/Contents 5 0 R >>",
               "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
               "<< /Length %d >>\nstream\n%s\nendstream" % (len(content), content)]
    out, offsets = b"%PDF-1.4\n", []
    for i, o in enumerate(objects):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i + 1, o)).encode("latin-1")
    xref = "xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1) + "".join("%010d 00000 n \n" % o for o in offsets)
    return out + ("%strailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n"
                  % (xref, len(objects) + 1, len(out))).encode("latin-1")


for course in courses:
    for m in course["modules"]:
        f = m.get("file")
        if not f:
            continue
        values = {"id": m["id"], "name": m["name"], "course": course["name"]}
        if f.endswith(".zip"):
            with zipfile.ZipFile(data / "files" / f, "w", zipfile.ZIP_DEFLATED) as z:
                for entry, body in (("imsmanifest.xml", MANIFEST), ("index.html", SCO)):
                    info = zipfile.ZipInfo(entry, (2026, 1, 1, 0, 0, 0))
                    info.compress_type = zipfile.ZIP_DEFLATED
                    z.writestr(info, body % values)
        elif f.endswith(".pdf"):
            (data / "files" / f).write_bytes(pdf([m["name"], course["name"], "Read this guide before the lessons."]))
