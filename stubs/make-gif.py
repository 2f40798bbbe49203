#!/usr/bin/env python3
"""Writes a solid-colour placeholder GIF (two frames, the second a shade darker): make-gif.py PATH WIDTH HEIGHT RRGGBB"""
import struct, sys

def lzw(n):
    # min code size 2: clear=4, end=5; a clear before every two pixels keeps every code 3 bits wide
    codes = []
    for i in range(n):
        if i % 2 == 0:
            codes.append(4)
        codes.append(0)
    codes.append(5)
    bits, nbits, out = 0, 0, bytearray()
    for c in codes:
        bits |= c << nbits
        nbits += 3
        while nbits >= 8:
            out.append(bits & 0xff)
            bits >>= 8
            nbits -= 8
    if nbits:
        out.append(bits & 0xff)
    blocks = bytearray([2])
    for i in range(0, len(out), 255):
        part = out[i:i + 255]
        blocks += bytes([len(part)]) + part
    return bytes(blocks + b'\x00')

def frame(w, h, rgb, data):
    table = rgb + b'\x00\x00\x00' * 3
    gce = b'\x21\xf9\x04\x00' + struct.pack('<H', 20) + b'\x00\x00'
    desc = b'\x2c' + struct.pack('<HHHH', 0, 0, w, h) + b'\x81'  # local table of 4 colours
    return gce + desc + table + data

def main():
    path, w, h, hexrgb = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
    rgb = bytes.fromhex(hexrgb)
    dark = bytes(c * 3 // 4 for c in rgb)
    data = lzw(w * h)
    head = b'GIF89a' + struct.pack('<HH', w, h) + b'\x00\x00\x00'
    loop = b'\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00'
    open(path, 'wb').write(head + loop + frame(w, h, rgb, data) + frame(w, h, dark, data) + b'\x3b')

main()
