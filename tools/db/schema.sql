-- Tables and columns the app queries. Every table is a rowid table and the
-- rows go in in reading order, because the queries have no ORDER BY.
PRAGMA user_version = 4;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
-- Quran tables: chapter_id = position in SalatNames.SURAHS + 1 (1 = sura 1, 2 = sura 78, ... 38 = sura 114)
CREATE TABLE verses_content_indopak (chapter_id INTEGER NOT NULL, c1ayah INTEGER NOT NULL, c2text TEXT NOT NULL);
CREATE TABLE allwords (chapter_id INTEGER NOT NULL, ayah INTEGER NOT NULL, word TEXT NOT NULL, bn TEXT NOT NULL);
-- chapter_id 1..38: one row per ayah (translation_bn); 39..51: salat steps 1..13 (step + 38)
CREATE TABLE chapdetails (chapter_id INTEGER NOT NULL, top TEXT NOT NULL DEFAULT '', translation_bn TEXT NOT NULL DEFAULT '',
    bottomText TEXT NOT NULL DEFAULT '', bottomLink TEXT NOT NULL DEFAULT '', reference TEXT NOT NULL DEFAULT '');
-- chapter_id 15..27: salat steps 1..13 (step + 14); verse_id = 1-based row of the step in chapdetails
CREATE TABLE chapdetailsword (chapter_id INTEGER NOT NULL, verse_id INTEGER NOT NULL, words_ar TEXT NOT NULL, translate_bn TEXT NOT NULL);
-- Tafsir tables: c0sura = the real sura number
CREATE TABLE verses_content_zakariya (c0sura INTEGER NOT NULL, c1ayah INTEGER NOT NULL, c2text TEXT NOT NULL);
CREATE TABLE verses_content_bn_tafsirbayaan (c0sura INTEGER NOT NULL, c1ayah INTEGER NOT NULL, c2text TEXT NOT NULL);
CREATE INDEX ix_vci ON verses_content_indopak(chapter_id, c1ayah);
CREATE INDEX ix_aw ON allwords(chapter_id, ayah);
CREATE INDEX ix_cd ON chapdetails(chapter_id);
CREATE INDEX ix_cdw ON chapdetailsword(chapter_id, verse_id);
CREATE INDEX ix_tz ON verses_content_zakariya(c0sura, c1ayah);
CREATE INDEX ix_tb ON verses_content_bn_tafsirbayaan(c0sura, c1ayah);
