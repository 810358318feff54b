#!/usr/bin/env python3
"""Run by build/prepare.sh. Two jobs that keep the code's resource ids whole:

public  SRC RES_DIR... OUT_XML
    Writes public.xml for the ids that the code writes as numbers (constants such as
    `public static final int ic_add_gray = 2131232035;` inside a holder class such as
    AppResources16.Drawable2), so that aapt gives those resources the same ids. Only resources
    that some resource dir defines are listed (aapt refuses the others), attrs aside; the ids
    (type id) are declared here too.

aliases SRC R_JAVA OUT_DIR
    Many classes read R under another name (AppResources.Ids.title, ResourceIds2.Strings.ok,
    FollowingCardR.FollowingId.x). For each such holder that the code uses and no source file
    declares, writes it in the package the code names, with the fields that the code reads,
    their values taken from the app's R. A holder that a source declares gets, in the selected
    copy, the inner classes that the code reads and it lacks (app.player.ResourceIds.Id...).
"""
import os
import re
import sys
from collections import defaultdict

HOLDER = re.compile(r'\b(AppResources\d*|ResourceIds\d*|Resources\d+|EditorResources|ColumnResources|ColumnRes|'
                    r'R2|FollowingCardR|BiliChargeResources|PreferenceResources|PlayerResources|AdResources|TagsResources|AppResourceIds|SharePlatformResources|UiResources|LibResources|WidgetResources|AuthResources|SupportResourceIds|ResIds|Res|SearchRes|HomepageResources|CompatResources|PayResource|AppStrings|ShareResources|MusicResources|TransitionResources|'
                    r'AudioResources|LiveWebResources|MallResources|UpperR|ClipR|PlayListAppRes|ClipRes|FollowingResources|ImageResources|BLR|ClipVideoResources|'
                    r'FollowingRes|PlayerRes|AppRes|BplusR|PrivateLetterResources|SettingsRes|BangumiResources|MallR|CompatRes|GuardResources|BilipayResources|CommonResources|AppIds|ResourceLayout|AppCompatR|LiveResourceIds|MainRxData|LiveResources|R5|SkResources|QrcodeResources|LiveStringRes)\b')
TYPES = ['styleable', 'attr', 'string', 'layout', 'mipmap', 'drawable', 'color', 'dimen', 'style', 'animator',
         'anim', 'array', 'integer', 'bool', 'menu', 'xml', 'raw', 'plurals', 'font', 'interpolator', 'transition',
         'fraction', 'id']


def type_of(inner):
    """The R type that a holder's inner class stands for, by its name (Ids, StringRes2, ViewIds...)."""
    n = inner.lower()
    if n.startswith('str') or 'text' in n or 'message' in n:
        return 'string'
    for t in TYPES:
        if t in n:
            return t
    if n.startswith('anim'):
        return 'anim'
    return None


def sources(root):
    for d, _, files in os.walk(root):
        for f in files:
            if f.endswith(('.java', '.kt')):
                p = os.path.join(d, f)
                with open(p, encoding='utf-8', errors='replace') as fh:
                    yield p, f.split('.')[0], fh.read()


def package_of(text):
    m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
    return m.group(1) if m else ''


# ---- public.xml -------------------------------------------------------------------------------

def defined_resources(res_dirs):
    found = set()
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for folder in os.listdir(res):
            base = folder.split('-')[0]
            path = os.path.join(res, folder)
            for f in os.listdir(path):
                p = os.path.join(path, f)
                if base == 'values':
                    with open(p, encoding='utf-8', errors='replace') as fh:
                        text = fh.read()
                    for m in re.finditer(r'<(\w[\w-]*)\b([^>]*?)\bname="([^"]+)"', text):
                        tag, attrs, name = m.group(1), m.group(2), m.group(3).replace('.', '_')
                        t = re.search(r'\btype="(\w+)"', attrs)
                        kind = t.group(1) if t else {'string-array': 'array', 'integer-array': 'array',
                                                     'declare-styleable': 'styleable'}.get(tag, tag)
                        if tag == 'item' and not t:
                            continue
                        found.add((kind, name))
                    for m in re.finditer(r'@\+id/(\w+)', text):
                        found.add(('id', m.group(1)))
                    for m in re.finditer(r'<attr\s+name="(\w+)"', text):
                        found.add(('attr', m.group(1)))
                else:
                    found.add((base, f.split('.')[0]))
                    if f.endswith('.xml'):
                        with open(p, encoding='utf-8', errors='replace') as fh:
                            for m in re.finditer(r'@\+id/(\w+)', fh.read()):
                                found.add(('id', m.group(1)))
    return found


def public(src, res_dirs, out):
    const = re.compile(r'\bint\s+(\w+)\s*=\s*(0x7[fF][0-9a-fA-F]{6}|21\d{8})\s*;')
    ids = {}      # (type, name) -> id
    taken = {}    # id -> (type, name)
    by_byte = defaultdict(lambda: defaultdict(int))
    pending = []
    for path, _, text in sources(src):
        if not const.search(text):
            continue
        inner = None
        for line in text.splitlines():
            m = re.search(r'\bclass\s+(\w+)', line)
            if m:
                inner = m.group(1)
            m = const.search(line)
            if m:
                value = int(m.group(2), 0)
                kind = type_of(inner or '')
                pending.append((kind, m.group(1), value))
                if kind:
                    by_byte[value >> 16 & 0xff][kind] += 1
    byte_type = {b: max(kinds, key=kinds.get) for b, kinds in by_byte.items()}
    for kind, name, value in pending:
        kind = byte_type.get(value >> 16 & 0xff, kind)
        # aapt (v1) gives attr the first type id, so attrs can't keep numbers of another type id
        if not kind or kind == 'attr' or (kind, name) in ids or value in taken:
            continue
        ids[(kind, name)] = value
        taken[value] = (kind, name)
    defined = defined_resources(res_dirs)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as fh:
        fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
            if kind == 'id':
                fh.write(f'    <item type="id" name="{name}" />\n')
            if kind == 'id' or (kind, name) in defined:
                fh.write(f'    <public type="{kind}" name="{name}" id="0x{value:08x}" />\n')
        fh.write('</resources>\n')


# ---- holders of R under another name ----------------------------------------------------------

def read_r(r_java):
    r = {}
    with open(r_java) as fh:
        text = fh.read()
    for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        fields = {}
        for f in re.finditer(r'public static final (int(?:\[\])?) (\w+)\s*=\s*(.*?);', m.group(2), re.S):
            fields[f.group(2)] = (f.group(1), f.group(3).strip())
        r[m.group(1)] = fields
    return r


def inner_class(inner, fields, r):
    """A holder's inner class: the fields that the code reads, valued from R's type that its name gives."""
    kind = type_of(inner)
    lines = [f'    public static final class {inner} {{']
    for field in sorted(fields):
        kinds = ([kind] if kind else []) + [t for t in r if t != kind]
        for t in kinds:
            if field in r.get(t, {}):
                java_type, value = r[t][field]
                lines.append(f'        public static final {java_type} {field} = {value};')
                break
    lines.append('    }')
    return lines


def aliases(src, r_java, out_dir):
    declared = {}
    used = defaultdict(lambda: defaultdict(set))   # holder fqn -> inner -> fields
    texts = list(sources(src))
    for path, base, text in texts:
        declared[package_of(text) + '.' + base] = path
    inner_pat = r'(?:\.(\w+))?'
    for path, base, text in texts:
        pkg = package_of(text)
        holders = {}   # simple name -> fqn
        inners = {}    # imported inner simple name -> (fqn, inner)
        for m in re.finditer(r'^import\s+([\w.]+?)\.(' + HOLDER.pattern[3:-3] + r')' + inner_pat + r'(?:\s+as\s+(\w+))?\s*;?\s*$', text, re.M):
            fqn = m.group(1) + '.' + m.group(2)
            if m.group(3):
                inners[m.group(4) or m.group(3)] = (fqn, m.group(3))
            else:
                holders[m.group(4) or m.group(2)] = fqn
        body = re.sub(r'^(import|package)\s.*$', '', text, flags=re.M)
        for m in re.finditer(r'(?<![\w.])' + HOLDER.pattern + r'\.(\w+)\s*\.\s*(\w+)', body):
            if m.group(1) == base:
                continue
            used[holders.get(m.group(1), pkg + '.' + m.group(1))][m.group(2)].add(m.group(3))
        # written with its package (app.player.AppResources6.IdRes2.x)
        for m in re.finditer(r'(?<![\w.])((?:[a-z_]\w*\.)+)' + HOLDER.pattern + r'\.(\w+)\.(\w+)', body):
            used[m.group(1) + m.group(2)][m.group(3)].add(m.group(4))
        for name, (fqn, inner) in inners.items():
            for m in re.finditer(r'(?<![\w.])' + name + r'\.(\w+)', body):
                used[fqn][inner].add(m.group(1))
        # imported under another name (import app.player.ResourceIds6 as R)
        for m in re.finditer(r'^import\s+([\w.]+?)\.(' + HOLDER.pattern[3:-3] + r')\s+as\s+(\w+)\s*$', text, re.M):
            for u in re.finditer(r'(?<![\w.])' + m.group(3) + r'\.(\w+)\.\s*(\w+)', body):
                used[m.group(1) + '.' + m.group(2)][u.group(1)].add(u.group(2))
    r = read_r(r_java)
    for fqn, inner_map in used.items():
        if fqn in declared:
            path = declared[fqn]
            with open(path, encoding='utf-8') as fh:
                text = fh.read()
            have = set(re.findall(r'\bclass\s+(\w+)', text))
            lines = []
            for inner in sorted(set(inner_map) - have):
                lines += inner_class(inner, inner_map[inner], r)
            if lines and path.endswith('.java'):
                end = text.rindex('}')
                with open(path, 'w', encoding='utf-8') as fh:
                    fh.write(text[:end] + '\n'.join(lines) + '\n' + text[end:])
            continue
        pkg, name = fqn.rsplit('.', 1)
        lines = [f'package {pkg};', '', '/** Generated by build/resources.py: R of the app under the name this code reads. */',
                 f'public final class {name} {{']
        for inner, fields in sorted(inner_map.items()):
            lines += inner_class(inner, fields, r)
        lines.append('}')
        target = os.path.join(out_dir, *pkg.split('.'), name + '.java')
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'w') as fh:
            fh.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    if sys.argv[1] == 'public':
        public(sys.argv[2], sys.argv[3:-1], sys.argv[-1])
    else:
        aliases(sys.argv[2], sys.argv[3], sys.argv[4])
