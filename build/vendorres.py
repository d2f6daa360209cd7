#!/usr/bin/env python3
"""Moves an aapt-built resource apk from package id 0x7f to another package id (0x02 for the
stand-in of the vendor's framework resources, stubs/framework-res).

Debian's aapt (aapt1) builds an app package (0x7f) or the framework (0x01, -x) only. This script
rewrites, walking the chunk headers of each binary file:
  - resources.arsc: the ResTable_package id, every Res_value reference/attribute that points into
    0x7f (plain entries and bag values), every bag parent and every bag key (ResTable_map name)
    in 0x7f; and it appends the library chunk that maps the new id to the package's name (as
    aapt2 --package-id writes it), which the runtime needs to resolve the package's references
    to itself;
  - each compiled XML in the apk (AndroidManifest.xml, res/**.xml): the resource map and every
    typed value (attributes, CDATA) that points into 0x7f.
Everything else is copied as it is, entry by entry. With --public res/values/public.xml it then
checks that each public id (type and entry number) holds the resource named there.

Usage: vendorres.py IN.apk OUT.apk [--package-id 0x02] [--public public.xml]
"""
import argparse
import struct
import sys
import xml.etree.ElementTree as ET
import zipfile

FROM_ID = 0x7F

RES_STRING_POOL_TYPE = 0x0001
RES_TABLE_TYPE = 0x0002
RES_XML_TYPE = 0x0003
RES_XML_START_NAMESPACE_TYPE = 0x0100
RES_XML_END_NAMESPACE_TYPE = 0x0101
RES_XML_START_ELEMENT_TYPE = 0x0102
RES_XML_END_ELEMENT_TYPE = 0x0103
RES_XML_CDATA_TYPE = 0x0104
RES_XML_RESOURCE_MAP_TYPE = 0x0180
RES_TABLE_PACKAGE_TYPE = 0x0200
RES_TABLE_TYPE_TYPE = 0x0201
RES_TABLE_TYPE_SPEC_TYPE = 0x0202
RES_TABLE_LIBRARY_TYPE = 0x0203

# Res_value data types that hold a resource id
REF_TYPES = {0x01, 0x02, 0x07, 0x08}  # REFERENCE, ATTRIBUTE, DYNAMIC_REFERENCE, DYNAMIC_ATTRIBUTE

FLAG_COMPLEX = 0x0001
FLAG_SPARSE = 0x01
FLAG_OFFSET16 = 0x02
NO_ENTRY = 0xFFFFFFFF


class Rewriter:
    def __init__(self, to_id):
        self.to_id = to_id
        self.count = 0

    def ref(self, buf, off):
        """Moves the resource id at buf[off:off+4] into the new package if it is in 0x7f."""
        value = struct.unpack_from('<I', buf, off)[0]
        if value >> 24 == FROM_ID:
            struct.pack_into('<I', buf, off, (self.to_id << 24) | (value & 0xFFFFFF))
            self.count += 1

    def res_value(self, buf, off):
        size, _res0, data_type = struct.unpack_from('<HBB', buf, off)
        if size < 8:
            raise ValueError('Res_value of size %d at %d' % (size, off))
        if data_type in REF_TYPES:
            self.ref(buf, off + 4)


def chunks(buf, start, end):
    """Yields (offset, type, header size, size) of each chunk in buf[start:end]."""
    off = start
    while off < end:
        if off + 8 > end:
            raise ValueError('truncated chunk header at %d' % off)
        ctype, hsize, size = struct.unpack_from('<HHI', buf, off)
        if hsize < 8 or size < hsize or off + size > end:
            raise ValueError('bad chunk 0x%04x at %d (header %d, size %d)' % (ctype, off, hsize, size))
        yield off, ctype, hsize, size
        off += size


# ---- resources.arsc -------------------------------------------------------------------------

def rewrite_table(buf, rw):
    ctype, hsize, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != RES_TABLE_TYPE or size != len(buf):
        raise ValueError('not a resource table')
    packages = 0
    for off, ctype, phsize, psize in chunks(buf, hsize, size):
        if ctype == RES_STRING_POOL_TYPE:
            continue
        if ctype != RES_TABLE_PACKAGE_TYPE:
            raise ValueError('unexpected chunk 0x%04x in the table' % ctype)
        packages += 1
        pkg_id = struct.unpack_from('<I', buf, off + 8)[0]
        if pkg_id != FROM_ID:
            raise ValueError('package id 0x%02x, expected 0x%02x' % (pkg_id, FROM_ID))
        struct.pack_into('<I', buf, off + 8, rw.to_id)
        rewrite_package(buf, off + phsize, off + psize, rw)
        pkg_off, pkg_size = off, psize
    if packages != 1:
        raise ValueError('%d packages in the table, expected 1' % packages)
    # A package other than 0x01 and 0x7f resolves the references to itself through its table of
    # library names (DynamicRefTable): append one that names the package at its new id, as aapt2
    # writes for a package built with --package-id.
    name = buf[pkg_off + 12:pkg_off + 12 + 256]
    lib = struct.pack('<HHII', RES_TABLE_LIBRARY_TYPE, 12, 12 + 4 + 256, 1) \
        + struct.pack('<I', rw.to_id) + bytes(name)
    buf[pkg_off + pkg_size:pkg_off + pkg_size] = lib
    struct.pack_into('<I', buf, pkg_off + 4, pkg_size + len(lib))
    struct.pack_into('<I', buf, 4, size + len(lib))


def rewrite_package(buf, start, end, rw):
    for off, ctype, hsize, size in chunks(buf, start, end):
        if ctype in (RES_STRING_POOL_TYPE, RES_TABLE_TYPE_SPEC_TYPE):
            continue  # names, and per-entry config flags: no resource ids
        if ctype == RES_TABLE_TYPE_TYPE:
            rewrite_type(buf, off, hsize, size, rw)
        else:
            raise ValueError('unexpected chunk 0x%04x in the package' % ctype)


def rewrite_type(buf, off, hsize, size, rw):
    _type_id, flags, _res, count, entries_start = struct.unpack_from('<BBHII', buf, off + 8)
    if flags & FLAG_SPARSE:
        offsets = [struct.unpack_from('<HH', buf, off + hsize + 4 * i)[1] * 4 for i in range(count)]
    elif flags & FLAG_OFFSET16:
        offsets = []
        for i in range(count):
            o = struct.unpack_from('<H', buf, off + hsize + 2 * i)[0]
            offsets.append(NO_ENTRY if o == 0xFFFF else o * 4)
    else:
        offsets = list(struct.unpack_from('<%dI' % count, buf, off + hsize))
    for rel in offsets:
        if rel == NO_ENTRY:
            continue
        entry = off + entries_start + rel
        esize, eflags = struct.unpack_from('<HH', buf, entry)
        if eflags & 0x0008:
            raise ValueError('compact entries are not handled')
        if entry + esize > off + size:
            raise ValueError('entry past its type chunk at %d' % entry)
        if eflags & FLAG_COMPLEX:
            # ResTable_map_entry: size, flags, key, parent, count; then count ResTable_map
            rw.ref(buf, entry + 8)
            n = struct.unpack_from('<I', buf, entry + 12)[0]
            item = entry + esize
            if item + 12 * n > off + size:
                raise ValueError('bag past its type chunk at %d' % entry)
            for _ in range(n):
                rw.ref(buf, item)            # the bag key (an attribute id)
                rw.res_value(buf, item + 4)  # its value
                item += 12
        else:
            rw.res_value(buf, entry + esize)


# ---- compiled XML ---------------------------------------------------------------------------

def rewrite_xml(buf, rw):
    ctype, hsize, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != RES_XML_TYPE or size != len(buf):
        raise ValueError('not a compiled XML file')
    for off, ctype, nhsize, nsize in chunks(buf, hsize, size):
        if ctype in (RES_STRING_POOL_TYPE, RES_XML_START_NAMESPACE_TYPE,
                     RES_XML_END_NAMESPACE_TYPE, RES_XML_END_ELEMENT_TYPE):
            continue
        if ctype == RES_XML_RESOURCE_MAP_TYPE:
            for item in range(off + nhsize, off + nsize, 4):
                rw.ref(buf, item)
        elif ctype == RES_XML_START_ELEMENT_TYPE:
            ext = off + nhsize
            _ns, _name, attr_start, attr_size, attr_count = struct.unpack_from('<IIHHH', buf, ext)
            for i in range(attr_count):
                attr = ext + attr_start + i * attr_size
                if attr + 20 > off + nsize:
                    raise ValueError('attribute past its element at %d' % attr)
                # ResXMLTree_attribute: ns, name, rawValue, Res_value typedValue
                rw.res_value(buf, attr + 12)
        elif ctype == RES_XML_CDATA_TYPE:
            rw.res_value(buf, off + nhsize + 4)
        else:
            raise ValueError('unexpected chunk 0x%04x in a compiled XML file' % ctype)


def is_compiled_xml(data):
    return len(data) >= 8 and struct.unpack_from('<HH', data, 0) == (RES_XML_TYPE, 8)


# ---- check against public.xml ---------------------------------------------------------------

def read_strings(buf, off):
    """The strings of the string pool chunk at off (UTF-8 or UTF-16)."""
    _t, hsize, _size, count, _styles, flags, strings_start, _ss = struct.unpack_from('<HHIIIIII', buf, off)
    utf8 = flags & (1 << 8)
    result = []
    for i in range(count):
        p = off + strings_start + struct.unpack_from('<I', buf, off + hsize + 4 * i)[0]
        if utf8:
            p += 2 if buf[p] & 0x80 else 1           # length in UTF-16 units
            n = buf[p] & 0x7F
            if buf[p] & 0x80:
                n = (n << 8) | buf[p + 1]
                p += 1
            p += 1
            result.append(bytes(buf[p:p + n]).decode('utf-8'))
        else:
            n = struct.unpack_from('<H', buf, p)[0]
            p += 2
            if n & 0x8000:
                n = ((n & 0x7FFF) << 16) | struct.unpack_from('<H', buf, p)[0]
                p += 2
            result.append(bytes(buf[p:p + 2 * n]).decode('utf-16-le'))
    return result


def table_names(buf):
    """{resource id: (type name, entry name)} of every entry in the table."""
    names = {}
    _t, hsize, size = struct.unpack_from('<HHI', buf, 0)
    for off, ctype, phsize, psize in chunks(buf, hsize, size):
        if ctype != RES_TABLE_PACKAGE_TYPE:
            continue
        pkg_id, = struct.unpack_from('<I', buf, off + 8)
        type_strings_off, _lpt, key_strings_off = struct.unpack_from('<III', buf, off + 12 + 256)
        type_names = read_strings(buf, off + type_strings_off)
        key_names = read_strings(buf, off + key_strings_off)
        for toff, ctype, thsize, _tsize in chunks(buf, off + phsize, off + psize):
            if ctype != RES_TABLE_TYPE_TYPE:
                continue
            type_id, flags, _res, count, entries_start = struct.unpack_from('<BBHII', buf, toff + 8)
            if flags & (FLAG_SPARSE | FLAG_OFFSET16):
                continue
            for i, rel in enumerate(struct.unpack_from('<%dI' % count, buf, toff + thsize)):
                if rel != NO_ENTRY:
                    key = struct.unpack_from('<I', buf, toff + entries_start + rel + 4)[0]
                    names[(pkg_id << 24) | (type_id << 16) | i] = (type_names[type_id - 1], key_names[key])
    return names


def check_public(arsc, public_xml, to_id):
    names = table_names(arsc)
    problems = []
    for item in ET.parse(public_xml).getroot().iter('public'):
        rid = (to_id << 24) | (int(item.get('id'), 16) & 0xFFFFFF)
        want = (item.get('type'), item.get('name'))
        if names.get(rid) != want:
            problems.append('0x%08x: %s/%s expected, %s found' % (rid, want[0], want[1],
                            '/'.join(names[rid]) if rid in names else 'nothing'))
    return problems


def main():
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('input')
    parser.add_argument('output')
    parser.add_argument('--package-id', default='0x02', type=lambda s: int(s, 0))
    parser.add_argument('--public', help='public.xml to check the ids against')
    args = parser.parse_args()
    if not 0x02 <= args.package_id <= 0x7E:
        parser.error('package id must be in 0x02..0x7e')
    rw = Rewriter(args.package_id)
    arsc = None
    with zipfile.ZipFile(args.input) as zin, zipfile.ZipFile(args.output, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == 'resources.arsc':
                buf = bytearray(data)
                rewrite_table(buf, rw)
                data = arsc = bytes(buf)
            elif info.filename.endswith('.xml') and is_compiled_xml(data):
                buf = bytearray(data)
                rewrite_xml(buf, rw)
                data = bytes(buf)
            zout.writestr(info, data, compress_type=info.compress_type)
    if arsc is None:
        sys.exit('%s: no resources.arsc' % args.input)
    if args.public:
        problems = check_public(arsc, args.public, args.package_id)
        if problems:
            sys.exit('%s: ids do not match %s:\n  %s' % (args.output, args.public, '\n  '.join(problems)))
    print('%s: package 0x%02x, %d references moved' % (args.output, args.package_id, rw.count))


if __name__ == '__main__':
    main()
