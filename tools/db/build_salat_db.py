"""Builds salat.db: the 38 suras from quran-json's quran_bn.json, placeholder salat steps and tafsir.

Usage: python3 build_salat_db.py <quran-json>/dist/quran_bn.json <out>/salat.db
"""
import json
import os
import sqlite3
import sys

SURAS = [1] + list(range(78, 115))          # SalatNames.SURAHS order; chapter_id = position + 1
STEPS = 13                                  # salat pages of ViewerActivity
LINK_STEPS = {1, 5, 6, 7, 8, 9, 11, 12}     # steps whose link ActionSpan acts on
TAFSIR_SURA = 1                             # the sura that gets placeholder tafsir rows


def bn(n):
    return str(n).translate(str.maketrans('0123456789', '০১২৩৪৫৬৭৮৯'))


def main(source, out):
    chapters = {c['id']: c for c in json.load(open(source, encoding='utf-8'))}
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript(open(os.path.join(os.path.dirname(__file__), 'schema.sql'), encoding='utf-8').read())
    db.execute('INSERT INTO android_metadata (locale) VALUES (?)', ('en_US',))
    for chapter_id, sura in enumerate(SURAS, 1):
        for verse in chapters[sura]['verses']:
            db.execute('INSERT INTO verses_content_indopak VALUES (?, ?, ?)', (chapter_id, verse['id'], verse['text']))
            db.executemany('INSERT INTO allwords VALUES (?, ?, ?, ?)',
                           [(chapter_id, verse['id'], word, '') for word in verse['text'].split(' ')])
            db.execute('INSERT INTO chapdetails (chapter_id, translation_bn) VALUES (?, ?)',
                       (chapter_id, verse['translation']))
    for step in range(1, STEPS + 1):
        link = 'ধাপ %s: আরও দেখুন' % bn(step) if step in LINK_STEPS else ''
        db.execute('INSERT INTO chapdetails VALUES (?, ?, ?, ?, ?, ?)',
                   (step + 38, 'ধাপ ' + bn(step), 'ধাপ %s এর নমুনা বিবরণ' % bn(step), 'নমুনা টীকা', link, 'নমুনা সূত্র'))
        db.executemany('INSERT INTO chapdetailsword VALUES (?, ?, ?, ?)',
                       [(step + 14, 1, 'اللَّهُ', 'আল্লাহ'), (step + 14, 1, 'أَكْبَرُ', 'সবচেয়ে বড়')])
    for table, name in (('verses_content_zakariya', 'যাকারিয়া'), ('verses_content_bn_tafsirbayaan', 'বায়ান')):
        for verse in chapters[TAFSIR_SURA]['verses']:
            text = 'নমুনা তাফসীর (%s): সূরা %s, আয়াত %s' % (name, bn(TAFSIR_SURA), bn(verse['id']))
            db.execute('INSERT INTO %s VALUES (?, ?, ?)' % table, (TAFSIR_SURA, verse['id'], text))
    db.commit()
    db.execute('VACUUM')
    db.close()


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
