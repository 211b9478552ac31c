#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt (v1) for Robolectric; run from the project root.

Unpacks the AARs that Maven copied to target/aar (their classes go to target/classes), compiles
src/main/res with every AAR's res/ into target/aapt/app.ap_, pins the ids of the committed R.java
files through a generated public.xml, writes the AARs' R.java to target/aapt/gen and Robolectric's
com/android/tools/test_config.properties.
"""
import glob, io, os, re, struct, subprocess, zipfile

T = 'target'
OUT = T + '/aapt'
PKG = 'com.telnero.madaniqaida.pro'
R_FILES = ['src/main/java/com/telnero/madaniqaida/pro/R.java', 'src/main/java/com/telnero/donation/R.java']
ATTR, ANIM = 0x01, 0x04  # aapt v1 aborts unless attr is type 1, but R.java has anim there: swapped below

# 1. AARs: classes to target/classes; res/ fixed for aapt v1, which knows neither <id name=...>
#    nor android:lStar (API 31; Debian's framework-res.apk is API 29).
res_dirs, pkgs = [], []
for aar in sorted(glob.glob(T + '/aar/*.aar')):
    d = aar[:-4]
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
        for n in z.namelist():
            if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n):
                zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(T + '/classes')
    pkgs.append(re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1))
    if os.path.isdir(d + '/res'):
        res_dirs.append(d + '/res')
    for v in glob.glob(d + '/res/values*/*.xml'):
        s = open(v, encoding='utf-8').read()
        t = s.replace('<id name=', '<item type="id" name=').replace(
            '<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        if t != s:
            open(v, 'w', encoding='utf-8').write(t)

# 2. public.xml: every id of the R.java files whose resource exists in src/main/res (aapt v1 fails on
#    a public entry without a resource). R field names have '_' where resource names may have '.'.
have = {}
for f in glob.glob('src/main/res/*/*'):
    typ = os.path.basename(os.path.dirname(f)).split('-')[0]
    if typ != 'values':
        have[(typ, os.path.basename(f).split('.')[0])] = os.path.basename(f).split('.')[0]
        continue
    for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*?)/?>', open(f, encoding='utf-8').read()):
        name, typ = re.search(r'\bname="([^"]+)"', attrs), re.search(r'\btype="(\w+)"', attrs)
        if name and (typ or tag != 'item'):  # an <item> without type= is part of a style or array
            typ = typ.group(1) if typ else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            have[(typ, name.group(1).replace('.', '_'))] = name.group(1)
ids = {}
for rf in R_FILES:
    for line in open(rf):
        m = re.search(r'static final class (\w+)|int (\w+)\s*=\s*(\d+)', line)
        if m and m.group(1):
            cls = m.group(1)
        elif m:
            ids[(cls, m.group(2))] = int(m.group(3))
assert all(v >> 16 & 0xff != ANIM for v in ids.values()), 'pick another free type id for ANIM'
os.makedirs(OUT + '/res/values', exist_ok=True)
with open(OUT + '/res/values/public.xml', 'w') as o:
    o.write('<resources>\n')
    for (typ, name), rid in sorted(ids.items()):
        if typ == 'id':  # ids made by @+id in layouts come too late for <public>: declare them all
            o.write('<item type="id" name="%s"/>\n' % name)
            have[(typ, name)] = name
        if (typ, name) in have:
            if typ == 'anim':
                rid = rid & 0xff00ffff | ANIM << 16
            o.write('<public type="%s" name="%s" id="0x%08x"/>\n' % (typ, have[(typ, name)], rid))
    o.write('</resources>\n')

# 3. aapt; the R.java of the AAR packages only (the app's own R.java files are committed).
os.makedirs(OUT + '/gen', exist_ok=True)
app_res = ['-S', 'src/main/res'] if os.path.isdir('src/main/res') else []
assets = ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                '-M', 'src/main/AndroidManifest.xml', '-I', '/usr/share/android-framework-res/framework-res.apk',
                '-S', OUT + '/res'] + app_res + [a for d in res_dirs for a in ('-S', d)] +
               assets + ['-J', OUT + '/gen', '-F', OUT + '/app.ap_', '--custom-package', pkgs[0],
                '--extra-packages', ':'.join(pkgs)], check=True)

# 4. Swap types ATTR and ANIM everywhere: resources.arsc, the compiled XML files, the R.java files.
def rid(v):
    t = v >> 16 & 0xff
    return v ^ (ATTR ^ ANIM) << 16 if v >> 24 == 0x7f and t in (ATTR, ANIM) else v

def fix_ref(b, o):  # a uint32 resource id at o
    struct.pack_into('<I', b, o, rid(struct.unpack_from('<I', b, o)[0]))

def fix_value(b, o):  # a Res_value at o: reference, attribute, dynamic reference/attribute
    if b[o + 3] in (1, 2, 7, 8):
        fix_ref(b, o + 4)

def chunks(b, o, end):
    while o < end:
        typ, hsize, size = struct.unpack_from('<HHI', b, o)
        yield o, typ, hsize, size
        o += size

def fix_xml(b):
    for o, typ, hs, size in chunks(b, 8, len(b)):
        if typ == 0x0180:  # resource map: the attribute ids
            for p in range(o + 8, o + size, 4):
                fix_ref(b, p)
        elif typ == 0x0102:  # start element: typed attribute values
            start, asize, count = struct.unpack_from('<HHH', b, o + hs + 8)
            for i in range(count):
                fix_value(b, o + hs + start + i * asize + 12)
        elif typ == 0x0104:  # cdata
            fix_value(b, o + hs + 4)

def fix_arsc(b):
    pkg = 12 + struct.unpack_from('<I', b, 16)[0]  # after the table header and global string pool
    hs = struct.unpack_from('<H', b, pkg + 2)[0]
    for o, typ, h, size in chunks(b, pkg + hs, pkg + struct.unpack_from('<I', b, pkg + 4)[0]):
        if o == pkg + struct.unpack_from('<I', b, pkg + 268)[0]:  # type names: swap the two offsets
            a, c = o + h + 4 * (ATTR - 1), o + h + 4 * (ANIM - 1)
            b[a:a + 4], b[c:c + 4] = b[c:c + 4], b[a:a + 4]
        elif typ == 0x0202:  # type spec
            b[o + 8] = rid(0x7f000000 | b[o + 8] << 16) >> 16 & 0xff
        elif typ == 0x0201:  # type: its entries
            b[o + 8] = rid(0x7f000000 | b[o + 8] << 16) >> 16 & 0xff
            count, entries = struct.unpack_from('<II', b, o + 12)
            for i in range(count):
                e = struct.unpack_from('<I', b, o + h + 4 * i)[0]
                if e == 0xffffffff:
                    continue
                e += o + entries
                esize, flags = struct.unpack_from('<HH', b, e)
                if flags & 1:  # a bag: parent, then (attribute id, value) pairs
                    fix_ref(b, e + 8)
                    for m in range(struct.unpack_from('<I', b, e + 12)[0]):
                        fix_ref(b, e + esize + 12 * m)
                        fix_value(b, e + esize + 12 * m + 4)
                else:
                    fix_value(b, e + esize)

apk = OUT + '/app.ap_'
with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(apk + '.tmp', 'w') as zout:
    for info in zin.infolist():
        b = bytearray(zin.read(info))
        if info.filename == 'resources.arsc':
            fix_arsc(b)
        elif info.filename.endswith('.xml') and b[:2] == b'\x03\x00':
            fix_xml(b)
        zout.writestr(info, bytes(b))
os.replace(apk + '.tmp', apk)
swap = {'0x7f%02x' % ATTR: '0x7f%02x' % ANIM, '0x7f%02x' % ANIM: '0x7f%02x' % ATTR}
for f in glob.glob(OUT + '/gen/**/R.java', recursive=True):
    s = open(f).read()
    open(f, 'w').write(re.sub('|'.join(swap), lambda m: swap[m.group(0)], s))

# 5. Robolectric reads the resources through this file on the test class path.
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as o:
    o.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
            % (os.path.abspath(apk), os.path.abspath('src/main/AndroidManifest.xml'), PKG))
