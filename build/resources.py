#!/usr/bin/env python3
"""Android part of the Maven build, run by maven-antrun-plugin: puts every AAR's classes into
target/classes, links the app's res/ with every AAR's res/ through Debian's aapt (R.java for the
app, one R.java per library package), and writes the config that Robolectric reads."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.abspath(sys.argv[1])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "br.com.ralrilia.reader"


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", dump))


def rewrite_values(text, known, macros):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # Framework attributes newer than the API 29 framework that aapt links against.
    text = re.sub(r'<attr name="android:(\w+)"\s*/>',
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def rewrite_res(src, dst, known, macros):
    for path in glob.glob(os.path.join(src, "*", "*")):
        folder = os.path.basename(os.path.dirname(path))
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) > 29:
            continue
        target = os.path.join(dst, folder, os.path.basename(path))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        if not path.endswith(".xml"):
            shutil.copy(path, target)
            continue
        text = open(path, encoding="utf-8").read()
        text = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if folder.startswith("values"):
            text = rewrite_values(text, known, macros)
        else:
            text = text.replace("@id/", "@+id/")
            text = re.sub(r'\s+android:(\w+)="[^"]*"',
                          lambda m: m.group(0) if m.group(1) in known else "", text)
        open(target, "w", encoding="utf-8").write(text)


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_r(package, lib_symbols, app_symbols, gen):
    classes = {}
    for (kind, name), (java_type, _) in lib_symbols.items():
        value = app_symbols.get((kind, name), (java_type, None))[1]
        if value is None and kind == "styleable":
            # An index whose framework attribute was dropped: point it at the same attribute of
            # the library's own namespace when there is one, else past the array.
            base, _, attr = name.partition("_android_")
            value = app_symbols.get((kind, base + "_" + attr), (None, None))[1] or "999"
        if value is None:
            value = "{ }" if java_type == "int[]" else "0"
        classes.setdefault(kind, []).append(f"    public static {java_type} {name} = {value};")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for kind, fields in sorted(classes.items()):
            f.write(f"  public static final class {kind} {{\n" + "\n".join(fields) + "\n  }\n")
        f.write("}\n")


def main():
    known = framework_attrs()
    classes = os.path.join(OUT, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    aar_dir = os.path.join(OUT, "aar")
    shutil.rmtree(aar_dir, ignore_errors=True)
    libraries = []
    for aar in sorted(glob.glob(os.path.join(OUT, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(aar_dir, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(unpacked)
        for jar in [os.path.join(unpacked, "classes.jar")] + glob.glob(os.path.join(unpacked, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        manifest = open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        libraries.append((name, package, unpacked))
    macros = {}
    for _, _, unpacked in libraries:
        for values in glob.glob(os.path.join(unpacked, "res", "values*", "*.xml")):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(values, encoding="utf-8").read()))
    args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
            "-S", os.path.join(ROOT, "src", "main", "res")]
    for name, _, unpacked in libraries:
        if os.path.isdir(os.path.join(unpacked, "res")):
            dst = os.path.join(OUT, "aar-res", name)
            shutil.rmtree(dst, ignore_errors=True)
            rewrite_res(os.path.join(unpacked, "res"), dst, known, macros)
            if os.path.isdir(dst):
                args += ["-S", dst]
    gen = os.path.join(OUT, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(OUT, "resources.ap_")
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        args += ["-A", assets]
    subprocess.run(args + ["-J", gen, "-F", apk, "--output-text-symbols", OUT], check=True)
    app_symbols = read_symbols(os.path.join(OUT, "R.txt"))
    packages = {}
    for _, package, unpacked in libraries:
        r_txt = os.path.join(unpacked, "R.txt")
        if package != PACKAGE and os.path.exists(r_txt):
            packages.setdefault(package, {}).update(read_symbols(r_txt))
    for package, symbols in packages.items():
        if symbols:
            library_r(package, symbols, app_symbols, gen)
    config = os.path.join(OUT, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={apk}\n"
                f"android_merged_manifest={os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')}\n"
                f"android_merged_assets={assets}\n"
                f"android_custom_package={PACKAGE}\n")


main()
