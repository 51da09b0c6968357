#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource that res/
defines the id the first commit's R.java gave it (tools/R-ids.txt keeps those ids).
Run after adding or removing a resource: python3 tools/genpublic.py"""
import os, re, glob

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
ids = {}
for line in open(os.path.join(ROOT, 'tools/R-ids.txt'), encoding='utf-8'):
    t, n, v = line.split()
    ids[(t, n)] = int(v)

defined = set()
real_name = {}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
              'integer': 'integer', 'style': 'style', 'string-array': 'array',
              'integer-array': 'array', 'array': 'array', 'attr': 'attr'}
for f in glob.glob(os.path.join(RES, 'values*/*.xml')):
    if os.path.basename(f) in ('public.xml', 'ids.xml'):
        continue
    text = open(f, encoding='utf-8').read()
    for tag, name in re.findall(r'<(string-array|integer-array|string|color|dimen|bool|integer|style|array|attr)\s[^>]*?name="([^"]+)"', text):
        if tag == 'attr' and name.startswith('android:'):
            continue
        defined.add((VALUE_TAGS[tag], name.replace('.', '_')))
        real_name[(VALUE_TAGS[tag], name.replace('.', '_'))] = name
    for typ, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
        defined.add((typ, name))
used_ids = set()
for d in os.listdir(RES):
    typ = d.split('-')[0]
    if typ == 'values':
        continue
    for f in os.listdir(os.path.join(RES, d)):
        defined.add((typ, f.split('.')[0]))
        if f.endswith('.xml'):
            used_ids.update(re.findall(r'@\+id/(\w+)', open(os.path.join(RES, d, f), encoding='utf-8').read()))
for root, _, files in os.walk(os.path.join(ROOT, 'src/main/java')):
    for f in files:
        if f.endswith('.java') and f != 'R.java':
            used_ids.update(re.findall(r'R\.id\.(\w+)', open(os.path.join(root, f), encoding='utf-8').read()))
used_ids = {i for i in used_ids if ('id', i) in ids}
defined.update(('id', i) for i in used_ids)

with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write('</resources>\n')
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(defined, key=lambda k: ids.get(k, 0)):
        if (t, n) in ids:
            real = real_name.get((t, n), n)
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, real, ids[(t, n)]))
    out.write('</resources>\n')
