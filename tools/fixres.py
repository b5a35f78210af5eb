"""Rewrites the unpacked AAR res dirs (in place) into what aapt 1 (API 29) accepts; see prepare.sh.
Usage: fixres.py <ids-res-dir> <res-dir>...  Writes <ids-res-dir>/values/ids.xml with every @id the
libraries reference, so that layouts using ids declared elsewhere resolve."""
import os, re, shutil, sys

ids_dir, res_dirs = sys.argv[1], sys.argv[2:]
ids = set()
for res in res_dirs:
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    files = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    for f in files:
        s = open(f, encoding='utf-8').read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s):
            macros[name] = value.strip()
    for f in files:
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr [^>]*name="android:[^>]*>',
                   lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), t)
        t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        t = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
        ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', t))
os.makedirs(os.path.join(ids_dir, 'values'), exist_ok=True)
with open(os.path.join(ids_dir, 'values', 'ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    out.write('</resources>\n')
