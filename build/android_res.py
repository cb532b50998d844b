#!/usr/bin/env python3
"""Android resources for the Maven build: unpacks the AARs, compiles res/ with Debian's aapt.

Usage: android_res.py target/aars.txt target/test-aars.txt
Each list is a class path (the AAR files, in Maven's order). For each AAR: classes.jar (and
libs/*.jar) go into target/classes (test-only AARs into target/test-classes), res/ is rewritten
where aapt1 cannot read it, then one aapt run makes target/app-res.apk, the app's R.java and
target/R.txt; each library package gets an R.java from its own R.txt with the final ids.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.wellazo.webwrapper'
T = 'target'


def read_list(path):
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith('.aar')] if text else []


def unzip_classes(aar, name, dest):
    out = os.path.join(T, 'aars', name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for member in z.namelist():
                    if member.endswith('/') or member.endswith('module-info.class'):
                        continue
                    data = z.read(member)
                    if member.endswith('.class') and b'android/support/v4/view/' in data:
                        data = jetify(data)
                    path = os.path.join(dest, member)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    open(path, 'wb').write(data)
    return out


SUPPORT = {b'android/support/v4/view/ViewPager': b'androidx/viewpager/widget/ViewPager',
           b'android/support/v4/view/PagerAdapter': b'androidx/viewpager/widget/PagerAdapter'}


def jetify(data):
    """Points a support-library class at the androidx class of the same name (what Jetifier
    does), rewriting the UTF8 entries of its constant pool."""
    out, i, n = [data[:10]], 10, int.from_bytes(data[8:10], 'big')
    k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            size = int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:i + 3 + size]
            for old, new in SUPPORT.items():
                text = text.replace(old, new)
            out.append(bytes([1]) + len(text).to_bytes(2, 'big') + text)
            i += 3 + size
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2,
                    17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out.append(data[i:i + 1 + size])
            i += 1 + size
            k += 1 if tag in (5, 6) else 0
        k += 1
    return b''.join(out) + data[i:]


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def filter_res(res):
    """Rewrites what aapt1 rejects (see shared notes: build recipe, filter rules)."""
    for d in list(os.listdir(res)):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for root, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                for n, v in MACRO.findall(open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[n] = v.strip()
    for root, _, files in os.walk(res):
        values = os.path.basename(root).startswith('values')
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding='utf-8').read()
            o = s
            s = MACRO.sub('', s)
            for n, v in macros.items():
                s = s.replace('@macro/' + n + '"', v + '"').replace('>@macro/' + n + '<', '>' + v + '<')
            if values:
                s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
                s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
                s = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                           r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
                s = s.replace('<attr name="android:lStar"', '<attr name="android_lStar" format="float"')
                s = s.replace('android:lStar="', 'lStar="')
            else:
                s = s.replace('"@id/', '"@+id/')
                s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)


def lib_r(aar_dir, ids, gen):
    manifest = open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8').read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    rtxt = os.path.join(aar_dir, 'R.txt')
    if pkg == APP_PACKAGE or not os.path.exists(rtxt):
        return 0
    classes, missing = {}, 0
    for line in open(rtxt, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        typ, kind, name, value = parts
        key = (kind, name)
        if typ == 'int[]':
            v = ids.get(key)
            if v is None:
                missing += 1
                v = '{ }'
            classes.setdefault(kind, []).append('public static final int[] %s = %s;' % (name, v))
        else:
            v = ids.get(key)
            if v is None:
                missing += 1
                v = '0'
            classes.setdefault(kind, []).append('public static final int %s = %s;' % (name, v))
    out = os.path.join(gen, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for kind, lines in classes.items():
            f.write('  public static final class %s {\n    %s\n  }\n' % (kind, '\n    '.join(lines)))
        f.write('}\n')
    return missing


def main():
    if not (shutil.which('aapt') and os.path.exists(FRAMEWORK)):
        sys.exit('android_res.py: apt-get install -y aapt android-framework-res')
    runtime = read_list(sys.argv[1])
    test = [a for a in read_list(sys.argv[2]) if a not in runtime]
    inputs = runtime + test + ['src/main/AndroidManifest.xml', __file__]
    for root, _, files in os.walk('src/main/res'):
        inputs += [os.path.join(root, f) for f in files]
    for root, _, files in os.walk('src/main/assets'):
        inputs += [os.path.join(root, f) for f in files]
    digest = hashlib.sha1()
    for p in sorted(inputs):
        digest.update(p.encode())
        digest.update(str(os.path.getmtime(p)).encode())
    stamp = os.path.join(T, 'android-res.stamp')
    if os.path.exists(stamp) and open(stamp).read() == digest.hexdigest() \
            and os.path.exists(os.path.join(T, 'app-res.apk')):
        print('android_res.py: up to date')
        return
    for d in ('aars', 'generated-sources/r'):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    dirs = []
    for aar in runtime + test:
        name = os.path.basename(aar)[:-4]
        dirs.append(unzip_classes(aar, name, os.path.join(T, 'classes' if aar in runtime else 'test-classes')))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK]
    if os.path.isdir('src/main/res'):
        cmd += ['-S', 'src/main/res']
    for d in dirs:
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            filter_res(res)
            cmd += ['-S', res]
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    gen = os.path.join(T, 'generated-sources/r')
    os.makedirs(gen, exist_ok=True)
    cmd += ['-J', gen, '--output-text-symbols', T, '-F', os.path.join(T, 'app-res.apk')]
    open(os.path.join(T, 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
    subprocess.run(cmd, check=True)
    # The app's Manifest class stands in src/main/java; aapt's copy of it would be built twice.
    os.remove(os.path.join(gen, 'com/wellazo/webwrapper/Manifest.java'))
    ids = {}
    for line in open(os.path.join(T, 'R.txt'), encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            ids[(parts[1], parts[2])] = parts[3].strip()
    missing = sum(lib_r(d, ids, gen) for d in dirs)
    print('android_res.py: %d AARs, %d library symbols without an id' % (len(dirs), missing))
    open(stamp, 'w').write(digest.hexdigest())


if __name__ == '__main__':
    main()
