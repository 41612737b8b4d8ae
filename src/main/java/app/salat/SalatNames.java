/*
 * Holds fixed Bengali lookup data as static arrays: an ordered list of salat step terms read by
 * position, and a table of surah records for surah 1 followed by surahs 78 to 114. A caller turns
 * a surah id into a slot in that table with mapSurahIndex or its alias getSuraIndex, then reads
 * the name, meaning and verse count from the SurahInfo stored there. Both arrays are built once
 * when the class loads.
 */
package app.salat;

import app.log.Logger;

public class SalatNames {
    /**
     * Returns the term at position i of SALAT_TERMS; valid positions are 0 to 14, and any other
     * value throws ArrayIndexOutOfBoundsException after the debug line has already been written.
     */
    public static String getSalatName(int i) {
        Logger.debug("salat name %d", i);
        return SALAT_TERMS[i];
    }

    /**
     * Record for one surah whose getters only expose its four final fields.
     */
    public static class SurahInfo{
        /**
         * Field names differ from parameter names: id is stored as number, verseCount as ayahCount
         * and meaning as tName, while name keeps its name.
         */
        public SurahInfo(int id, int start, int verseCount, int order, int kind, String arabicName, String name, String meaning, int type){
            this.number=id;
            ayahCount=verseCount;
            this.name=name;
            tName=meaning;
        }
        public final int number;
        public final int ayahCount;
        public final String name;
        public final String tName;

        public String getTitle() {
            return name;
        }

        public String getTranslation() {
            return tName;
        }

        /**
         * Returns the same value as getTranslation, so a caller asking for a subtitle gets the
         * meaning.
         */
        public String getSubtitle() {
            return tName;
        }

        /**
         * Returns the surah id, not the slot in SURAHS: the entry for surah 78 reports 78 though
         * it sits at slot 1, so pass the id to mapSurahIndex to get back to the slot.
         */
        public int getIndex() {
            return number;
        }
    }

    /**
     * Thirty-eight entries in ascending id order, surah 1 first and then 78 through 114 without
     * gaps; that unbroken run is what lets mapSurahIndex find a slot by subtraction, so inserting,
     * removing or reordering entries changes what every lookup returns.
     */
    public static final SurahInfo[] SURAHS = {
            new SurahInfo(1, 0, 7, 5, 1, "الفاتحة", "আল-ফাতিহা", "সূচনা", 0),
            new SurahInfo(78, 0, 40, 5, 1, "الفاتحة", "আন নাবা", "মহাসংবাদ", 0),
            new SurahInfo(79, 0, 46, 5, 1, "الفاتحة", "আন-নাযিয়াত", "প্রচেষ্টাকারী", 0),
            new SurahInfo(80, 0, 42, 5, 1, "الفاتحة", "আবাসা", "তিনি ভ্রুকুটি করলেন", 0),
            new SurahInfo(81, 0, 29, 5, 1, "الفاتحة", "আত-তাকভীর", "অন্ধকারাচ্ছন্ন", 0),
            new SurahInfo(82, 0, 19, 5, 1, "الفاتحة", "আল-ইনফিতার", "বিদীর্ণ করা", 0),
            new SurahInfo(83, 0, 36, 5, 1, "الفاتحة", "আল-মুত্বাফ্‌ফিফীন", "প্রতারণা করা", 0),
            new SurahInfo(84, 0, 25, 5, 1, "الفاتحة", "আল ইন‌শিকাক", "খণ্ড-বিখণ্ড করণ", 0),
            new SurahInfo(85, 0, 22, 5, 1, "الفاتحة", "আল-বুরুজ", "নক্ষত্রপুঞ্জ", 0),
            new SurahInfo(86, 0, 17, 5, 1, "الفاتحة", "আত-তারিক্ব", "রাতের আগন্তুক", 0),
            new SurahInfo(87, 0, 19, 5, 1, "الفاتحة", "আল আ’লা", "সর্বোন্নত", 0),
            new SurahInfo(88, 0, 26, 5, 1, "الفاتحة", "আল গাশিয়াহ্‌", "বিহ্বলকর ঘটনা", 0),
            new SurahInfo(89, 0, 30, 5, 1, "الفاتحة", "আল ফাজ্‌র", "ভোরবেলা", 0),
            new SurahInfo(90, 0, 20, 5, 1, "الفاتحة", "আল বালাদ", "নগর", 0),
            new SurahInfo(91, 0, 15, 5, 1, "الفاتحة", "আশ শামস", "সূর্য", 0),
            new SurahInfo(92, 0, 21, 5, 1, "الفاتحة", "আল লাইল", "রাত্রি", 0),
            new SurahInfo(93, 0, 11, 5, 1, "الفاتحة", "আদ দুহা", "পূর্বাহ্নের সূর্যকিরণ", 0),
            new SurahInfo(94, 0, 8, 5, 1, "الفاتحة", "আল ইনশিরাহ", "বক্ষ প্রশস্তকরণ", 0),
            new SurahInfo(95, 0, 8, 5, 1, "الفاتحة", "আত-ত্বীন", "ডুমুর", 0),
            new SurahInfo(96, 0, 19, 5, 1, "الفاتحة", "আল আলাক", "রক্তপিণ্ড", 0),
            new SurahInfo(97, 0, 5, 5, 1, "الفاتحة", "আল ক্বাদর", "মহিমান্বিত", 0),
            new SurahInfo(98, 0, 8, 5, 1, "الفاتحة", "আল বাইয়্যিনাহ", "সুস্পষ্ট প্রমাণ", 1),
            new SurahInfo(99, 0, 8, 5, 1, "الفاتحة", "আল যিলযাল", "ভূমিকম্প", 1),
            new SurahInfo(100, 0, 11, 5, 1, "الفاتحة", "আল আদিয়াত", "অভিযানকারী", 0),
            new SurahInfo(101, 0, 11, 5, 1, "الفاتحة", "আল ক্বারিয়াহ", "মহাসংকট", 0),
            new SurahInfo(102, 6168, 8, 16, 1, "التكاثر", "আত-তাকাসুর", "প্রাচুর্যের প্রতিযোগিতা", 0),
            new SurahInfo(103, 6176, 3, 13, 1, "العصر", "আল-আসর", "সময়", 0),
            new SurahInfo(104, 6179, 9, 32, 1, "الهمزة", "আল-হুমাযাহ", "পরনিন্দাকারী", 0),
            new SurahInfo(105, 6188, 5, 19, 1, "الفيل", "আল-ফীল", "হাতি", 0),
            new SurahInfo(106, 6193, 4, 29, 1, "قريش", "কুরাইশ", "কুরাইশ গোত্র", 0),
            new SurahInfo(107, 6197, 7, 17, 1, "الماعون", "আল-মাঊন", "সাহায্য সহায়তা", 0),
            new SurahInfo(108, 6204, 3, 15, 1, "الكوثر", "আল-কাউসার", "কাউসার/প্রাচুর্য", 0),
            new SurahInfo(109, 6207, 6, 18, 1, "الكافرون", "আল-কাফিরুন", "অবিশ্বাসীরা", 0),
            new SurahInfo(110, 6213, 3, 114, 1, "النصر", "আন-নাসর", "সাহায্য", 1),
            new SurahInfo(111, 6216, 5, 6, 1, "المسد", "আল-লাহাব", "খেজুরের পাকানো (রশি)", 0),
            new SurahInfo(112, 6221, 4, 22, 1, "الإخلاص", "আল-ইখলাস", "একত্ত", 0),
            new SurahInfo(113, 6225, 5, 20, 1, "الفلق", "আল-ফালাক্ব", "নিশিভোর", 0),
            new SurahInfo(114, 6230, 6, 21, 1, "الناس", "আন-নাস", "মানুষ জাতি", 0)
    };

    /**
     * Fifteen entries read by getSalatName; positions are the only key, so adding or reordering
     * terms shifts what every caller receives for a given number.
     */
    public static final String[] SALAT_TERMS =
            {"আযান", "পবিত্রতা", "নিয়ত", "তাকবির তাহরিমা", "সানা", "ক্বিরাত", "রুকু", "ক্বওমা", "সিজদাহ",
                    "তাশাহ্হুদ (আত্তাহিইয়া-তু)", "শেষ বৈঠক : দরূদ", "শেষ বৈঠক : দোআ", "সালাম",
                    "সালামের পরে দোআ ও জিকির", ""};

    // Surah 1 sits at index 0, surahs from 78 on follow it in SURAHS.
    public static int mapSurahIndex(int surahId) {
        // Traces: 1 gives 0, 78 gives 1 and 114 gives 37, the last slot. Only ids 1 and 78 to 114
        // land on their own entry; any other id gives a slot outside the array or one that belongs
        // to another surah.
        return surahId == 1 ? 0 : surahId - 77;
    }

    /**
     * Alias of mapSurahIndex with the same precondition on the id.
     */
    public static int getSuraIndex(int surahId) {
        return mapSurahIndex(surahId);
    }
}
