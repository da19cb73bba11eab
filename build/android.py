#!/usr/bin/env python3
"""Build step for the Android parts that Maven does not know: puts each AAR's classes on the class
paths, compiles the app's and the AARs' resources with Debian's aapt (writing R for every package
that reads its own R) and tells Robolectric where the compiled resources are."""
import glob, os, re, shutil, subprocess, sys, zipfile

base, backend_url = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
unpacked, gen = os.path.join(target, "aars"), os.path.join(target, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
for d in (classes, test_classes, unpacked, gen):
    os.makedirs(d, exist_ok=True)

def fix_resources(res):
    """aapt v1 rejects a few things newer AARs write; rewrite them on the unpacked copy."""
    for path in glob.glob(os.path.join(res, "**", "*.xml"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
        if "/layout" in path:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)

aars = [p for p in open(os.path.join(target, "aars.txt")).read().strip().split(os.pathsep) if p]
res_dirs, packages = [], ["com.valtedor.app.common"]
for aar in sorted(aars):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        zipfile.ZipFile(aar).extractall(out)
        if os.path.isdir(os.path.join(out, "res")):
            fix_resources(os.path.join(out, "res"))
        open(stamp, "w").close()
    dest = test_classes if "/androidx/test/" in aar else classes
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.endswith("/") and not entry.startswith("META-INF/"):
                        z.extract(entry, dest)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    rtxt = os.path.join(out, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        if package not in packages:
            packages.append(package)

manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages)]
subprocess.run(cmd, check=True)

for d in (classes, test_classes):
    config = os.path.join(d, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.valtedor.app.driver\n"
                % (manifest, apk))
with open(os.path.join(classes, "backend.properties"), "w") as f:
    f.write("backend.url=%s\n" % backend_url)
