# Makes the server stand-in's placeholder media in stubs/data/media: solid-colour PNG covers and
# a short silent MP3 (MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono; zero side info = silence).
import os, struct, zlib

here = os.path.join(os.path.dirname(os.path.abspath(__file__)), "media")

def png(name, rgb, w=48, h=48):
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    open(os.path.join(here, name + ".png"), "wb").write(data)

colours = [(0xc0, 0x39, 0x2b), (0x27, 0xae, 0x60), (0x29, 0x80, 0xb9),
           (0x8e, 0x44, 0xad), (0xf3, 0x9c, 0x12), (0x16, 0xa0, 0x85)]
for i, c in enumerate(colours):
    png("c%d" % i, c)
png("user", (0x95, 0xa5, 0xa6))

# 20 frames of 104 bytes (144 * 32000 / 44100), about half a second
frame = b"\xff\xfb\x10\xc4" + b"\0" * 100
open(os.path.join(here, "silence.mp3"), "wb").write(frame * 20)
