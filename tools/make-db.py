#!/usr/bin/env python3
"""Builds the bundled static SQLite asset from src/main/sql/*.sql into the folder given as
argument (the file takes the name of the SQL file, with .sqlite). The SQL may call png('rrggbb'):
a small PNG of one solid colour, stored as a BLOB (placeholder images)."""
import glob, os, sqlite3, struct, sys, zlib


def png(colour, size=24):
    rgb = bytes.fromhex(colour)
    raw = (b'\x00' + rgb * size) * size
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def main(out_dir):
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    os.makedirs(out_dir, exist_ok=True)
    for sql in glob.glob(os.path.join(root, 'src', 'main', 'sql', '*.sql')):
        out = os.path.join(out_dir, os.path.splitext(os.path.basename(sql))[0] + '.sqlite')
        if os.path.exists(out):
            os.remove(out)
        con = sqlite3.connect(out)
        con.create_function('png', 1, png)
        with open(sql, encoding='utf-8') as f:
            con.executescript(f.read())
        con.commit()
        con.close()


if __name__ == '__main__':
    if len(sys.argv) != 2:
        sys.exit('usage: make-db.py OUTPUT_FOLDER')
    main(sys.argv[1])
