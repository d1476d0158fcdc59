#!/usr/bin/env python3
"""The Android part of the Maven build (Maven knows no AARs and no resources).

Usage: android_build.py TARGET_DIR FRAMEWORK_RES_APK

- Puts the classes of every AAR in TARGET/aars/main (copied there by maven-dependency-plugin) into
  TARGET/classes, and those of TARGET/aars/test into TARGET/test-classes.
- Links src/main/res with the AARs' resources by Debian's aapt (API 29 framework) into
  TARGET/app.apk and TARGET/generated-sources/r/.../R.java. The newer AAR resources are patched
  first where aapt 10 can't read them.
- Writes one R class for each AAR's package from its R.txt, with the ids of the app's R.
- Writes the Robolectric test config that names the apk, the manifest and the package.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_PACKAGE = re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
AAR_RES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources/r")
APK = os.path.join(TARGET, "app.apk")


def aars(kind):
    folder = os.path.join(TARGET, "aars", kind)
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith(".aar")) \
        if os.path.isdir(folder) else []


def extract_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or entry.endswith("module-info.class"):
                            continue
                        path = os.path.join(out, entry)
                        if entry.endswith(".class") and os.path.exists(path):
                            continue
                        os.makedirs(os.path.dirname(path), exist_ok=True)
                        with open(path, "wb") as f:
                            f.write(jar.read(entry))


# --- resource patches for aapt 10 -------------------------------------------------------------

def framework_attrs():
    """The android: attribute names that the API 29 framework-res defines."""
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)", out))


def patch_values(text, known_attrs, macros, fractions):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]+")\s*/>', r"\1/>", text)
    # Macros (aapt2 only): inline their values where they are used, then drop them.
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[m.group(1)] = m.group(2).strip()
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    # lStar (API 31): an app attribute in its place.
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="androidcompat_lStar"/>')
    text = text.replace('<attr name="android:lStar" />', '<attr format="float" name="androidcompat_lStar"/>')
    text = re.sub(r'<item name="android:lStar">', '<item name="androidcompat_lStar">', text)
    # android: attributes inside a styleable take no format.
    text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', text)
    text = re.sub(r'(<attr name="android:\w+") format="[^"]*"', r"\1", text)
    # Percentages as dimensions.
    for m in re.finditer(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text):
        fractions.add(m.group(1))
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    text = re.sub(r"@android:color/system_\w+", "#FF808080", text)

    # android: attributes and style items that the API 29 framework lacks.
    def drop_unknown(m):
        return m.group(0) if m.group(2) in known_attrs else ""
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>'.replace("(\\w+)", "(\\w+)"),
                  lambda m: m.group(0) if m.group(1) in known_attrs else "", text)
    text = re.sub(r'(\s*<item name="android:(\w+)"[^>]*>[^<]*</item>)', drop_unknown, text)
    return text


def patch_layout(text, known_attrs):
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known_attrs or m.group(1) in ("id",) else "", text)
    return re.sub(r"@android:color/system_\w+", "#FF808080", text)


def unpack_resources(aar_list, known_attrs):
    shutil.rmtree(AAR_RES, ignore_errors=True)
    libs = []
    macros = {}
    fractions = set()
    for aar in aar_list:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            manifest = z.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
            res_names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            if res_names:
                for n in res_names:
                    z.extract(n, os.path.join(AAR_RES, name))
        libs.append((name, package, rtxt, bool(res_names)))
    res_dirs = []
    for name, _, _, has_res in libs:
        if not has_res:
            continue
        res = os.path.join(AAR_RES, name, "res")
        res_dirs.append(res)
        for folder in os.listdir(res):
            for f in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, f)
                if not f.endswith(".xml"):
                    continue
                text = open(path, encoding="utf-8").read()
                if folder.startswith("values"):
                    text = patch_values(text, known_attrs, macros, fractions)
                else:
                    text = patch_layout(text, known_attrs)
                open(path, "w", encoding="utf-8").write(text)
    # Resolve the macros everywhere (they may point at each other); percentages are fractions.
    if macros or fractions:
        for _ in range(3):
            for k, v in list(macros.items()):
                if v.startswith("@macro/"):
                    macros[k] = macros.get(v[7:], v)
        for res in res_dirs:
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith(".xml"):
                        path = os.path.join(root, f)
                        text = open(path, encoding="utf-8").read()
                        new = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), "@null"), text)
                        new = re.sub(r"@dimen/(\w+)", lambda m: ("@fraction/" if m.group(1) in fractions
                                                                  else "@dimen/") + m.group(1), new)
                        if new != text:
                            open(path, "w", encoding="utf-8").write(new)
    # Ids that layouts use before any layout declares them with @+id.
    ids = set()
    for res in res_dirs + [os.path.join(BASE, "src/main/res")]:
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml"):
                    ids.update(re.findall(r'"@\+?id/(\w+)"', open(os.path.join(root, f), encoding="utf-8").read()))
    os.makedirs(os.path.join(AAR_RES, "_ids/res/values"), exist_ok=True)
    with open(os.path.join(AAR_RES, "_ids/res/values/ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
    res_dirs.append(os.path.join(AAR_RES, "_ids/res"))
    return libs, res_dirs


def run_aapt(res_dirs):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "-F", APK,
           "-S", os.path.join(BASE, "src/main/res")]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for d in res_dirs:
        cmd += ["-S", d]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stderr[-20000:])
        sys.exit("aapt failed")


def library_r_classes(libs):
    """One R per library package, holding the app R's ids for the names in the library's R.txt."""
    app_r = open(os.path.join(GEN, *APP_PACKAGE.split("."), "R.java"), encoding="utf-8").read()
    decls = {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", app_r, re.S):
        for d in re.finditer(r"public static final (int(?:\[\])?) (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", cls.group(2)):
            decls[(cls.group(1), d.group(2))] = (d.group(1), d.group(3))
    done = set()
    for _, package, rtxt, _ in libs:
        if package in done or package == APP_PACKAGE or not rtxt.strip():
            continue
        done.add(package)
        by_type = {}
        for line in rtxt.splitlines():
            parts = line.split(" ", 3)
            if len(parts) < 3:
                continue
            kind, rtype, name = parts[0], parts[1], parts[2]
            key = (rtype, name)
            if key not in decls:
                key = (rtype, name.replace("_android_lStar", "_androidcompat_lStar"))
            jtype, value = decls.get(key, (kind, "{}" if kind == "int[]" else "0"))
            by_type.setdefault(rtype, []).append(f"    public static final {jtype} {name} = {value};")
        body = "".join(f"  public static final class {t} {{\n" + "\n".join(v) + "\n  }\n" for t, v in by_type.items())
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def test_config():
    folder = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={APK}\nandroid_merged_manifest={MANIFEST}\n"
                f"android_custom_package={APP_PACKAGE}\n")


def main():
    main_aars, test_aars = aars("main"), aars("test")
    stamp = os.path.join(TARGET, "aars.stamp")
    listing = "\n".join(main_aars + test_aars)
    if not (os.path.exists(stamp) and open(stamp).read() == listing):
        for aar in main_aars:
            extract_classes(aar, os.path.join(TARGET, "classes"))
        for aar in test_aars:
            extract_classes(aar, os.path.join(TARGET, "test-classes"))
    libs, res_dirs = unpack_resources(main_aars, framework_attrs())
    run_aapt(res_dirs)
    library_r_classes(libs)
    test_config()
    with open(stamp, "w") as f:
        f.write(listing)


if __name__ == "__main__":
    main()
