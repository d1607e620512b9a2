package de.blinkt.openvpn.core;

public final class BuildConfig {
    public static final String a = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 16689, (byte) 1080, (byte) 11593264, (byte) 25940838, (byte) 110179, (byte) 441446,
                    (byte) 27134768, (byte) 57, (byte) 132900406, (byte) 40551268, (byte) 312, (byte) 640659769,
                    (byte) 263471462, (byte) 612, (byte) 307, (byte) 138605367, (byte) 34055222, (byte) 1836344,
                    (byte) 211302, (byte) 5974369, (byte) 55, (byte) 227377, (byte) 243764, (byte) 3651893,
                    (byte) 713138786, (byte) 859728229, (byte) 98, (byte) 8553315, (byte) 611, (byte) 2969189,
                    (byte) 179507, (byte) 3679286};
            return new String(bs);
        }
    }.toString();
    public static final String b = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 2189669, (byte) 23926, (byte) 9084020, (byte) 990821, (byte) 368001643, (byte) 2914,
                    (byte) 564034405, (byte) 14961457, (byte) 629, (byte) 119, (byte) 9292400, (byte) 50224,
                    (byte) 49273, (byte) 181626};
            return new String(bs);
        }
    }.toString();
    public static final String c = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 75879, (byte) 76, (byte) 24457013, (byte) 109389, (byte) 2930, (byte) 133708596,
                    (byte) 159568, (byte) 6628172, (byte) 563, (byte) 13668, (byte) 1433422, (byte) 2671, (byte) 62017,
                    (byte) 22600792};
            return new String(bs);
        }
    }.toString();
    public static final String d = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 16586347, (byte) 78641, (byte) 89, (byte) 87154511, (byte) 4297543, (byte) 22166869,
                    (byte) 1053581898, (byte) 103224, (byte) 177893486, (byte) 1215032, (byte) 23858, (byte) 19534128,
                    (byte) 596, (byte) 1911};
            return new String(bs);
        }
    }.toString();
    public static final String e = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 1552952, (byte) 850, (byte) 29043, (byte) 6985, (byte) 2682674, (byte) 1587,
                    (byte) 7011636, (byte) 53569141, (byte) 4054389, (byte) 11215972, (byte) 29231152,
                    (byte) 1007754357, (byte) 7880529, (byte) 55};
            return new String(bs);
        }
    }.toString();
    public static final String f = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 1205067, (byte) 22363730, (byte) 1142853, (byte) 104001, (byte) 1325086006, (byte) 8058,
                    (byte) 5343544, (byte) 172922, (byte) 85, (byte) 98387, (byte) 64082, (byte) 129585, (byte) 4404,
                    (byte) 26339433};
            return new String(bs);
        }
    }.toString();
    public static final String g = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 10966898, (byte) 3517285, (byte) 1381, (byte) 23203703, (byte) 475239, (byte) 1114982,
                    (byte) 2090084, (byte) 115, (byte) 339253, (byte) 7031, (byte) 52, (byte) 1537895, (byte) 2088038,
                    (byte) 24674, (byte) 467436147, (byte) 221426996, (byte) 2852215, (byte) 2212405, (byte) 11644264,
                    (byte) 474470, (byte) 1117796, (byte) 266229102, (byte) 10856, (byte) 5733, (byte) 7477,
                    (byte) 419894, (byte) 6305128, (byte) 10343, (byte) 1504110, (byte) 283654500, (byte) 6862696,
                    (byte) 116};
            return new String(bs);
        }
    }.toString();
    public static final String h = new Object() {
        @Override
        public String toString() {
            byte[] bs = new byte[]{(byte) 1659, (byte) 31973154, (byte) 114549, (byte) 43526770, (byte) 108, (byte) 368499,
                    (byte) 49124642, (byte) 7226, (byte) 7259, (byte) 275259170, (byte) 1640, (byte) 119113332,
                    (byte) 884, (byte) 644208, (byte) 282390387, (byte) 32828474, (byte) 492335, (byte) 68932143,
                    (byte) 5731, (byte) 27765, (byte) 7384944, (byte) 15662, (byte) 361, (byte) 2160, (byte) 7839848,
                    (byte) 367, (byte) 366, (byte) 193381, (byte) 615, (byte) 68965, (byte) 123931508, (byte) 302,
                    (byte) 358, (byte) 22021753, (byte) 14704745, (byte) 303, (byte) 48061793, (byte) 320843888,
                    (byte) 60456553, (byte) 815, (byte) 6635298, (byte) 239905580, (byte) 7970, (byte) 328296,
                    (byte) 84851060, (byte) 174126964, (byte) 351452016, (byte) 719840627, (byte) 498157626,
                    (byte) 24879, (byte) 2877487, (byte) 2914, (byte) 361, (byte) 112, (byte) 2392622, (byte) 655969,
                    (byte) 76985198, (byte) 1124, (byte) 1906, (byte) 111, (byte) 361, (byte) 105572, (byte) 9827,
                    (byte) 119425903, (byte) 452974, (byte) 156730990, (byte) 472933, (byte) 2011235, (byte) 10178164,
                    (byte) 4654, (byte) 102, (byte) 8825, (byte) 37462121, (byte) 49545519, (byte) 1125318497,
                    (byte) 4001392, (byte) 121961, (byte) 49740079, (byte) 802, (byte) 1982641452, (byte) 920098,
                    (byte) 265563496, (byte) 463263348, (byte) 10148212, (byte) 8816, (byte) 16170355, (byte) 34371130,
                    (byte) 640534319, (byte) 303, (byte) 356, (byte) 5993, (byte) 55410, (byte) 7780453, (byte) 1379,
                    (byte) 425332, (byte) 1638, (byte) 10849, (byte) 160371, (byte) 697204, (byte) 611, (byte) 10237807,
                    (byte) 316269, (byte) 74286, (byte) 913780, (byte) 103279, (byte) 1136, (byte) 1408303, (byte) 97,
                    (byte) 2025072, (byte) 169042281, (byte) 1583, (byte) 18269730, (byte) 144794156, (byte) 14626,
                    (byte) 5140584, (byte) 18204276, (byte) 15749236, (byte) 249712, (byte) 19571, (byte) 826,
                    (byte) 303, (byte) 1135919, (byte) 17271649, (byte) 3277168, (byte) 1641, (byte) 814, (byte) 116,
                    (byte) 468306273, (byte) 1136, (byte) 383130674, (byte) 995430, (byte) 370, (byte) 298085,
                    (byte) 101, (byte) 15918, (byte) 10638190, (byte) 391961957, (byte) 478539380, (byte) 96174895,
                    (byte) 2938977, (byte) 112, (byte) 3300969, (byte) 47, (byte) 194594, (byte) 93, (byte) 4529021};
            return new String(bs);
        }
    }.toString();
}
