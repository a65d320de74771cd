package game.commons;

/**
 * Fixed string tables of the client. Glyph and colour codes are those of MystFont: "\u0292\u0293"
 * checked box, "\u0294\u0295" unchecked box, "\u033a\u033b" backspace, "\u027c\u027d" gold,
 * '\u040e' + RRRGGGBBB starts a colour and '\u040f' ends it.
 */
public class StringResources {

    /** Tips shown on the loading cover. */
    public static final String[] COVER_HINT_TEXTS = {
        "\u040e255215000Совет:\u040f вступай в клан - соклановцы помогут в бою и в торговле.",
        "\u040e255215000Совет:\u040f собери отряд, чтобы вместе охотиться на сильных монстров.",
        "\u040e255215000Совет:\u040f выполняй задания горожан - за них дают опыт, \u027c\u027d и вещи.",
        "\u040e255215000Совет:\u040f свободные очки навыков трать в меню героя.",
        "\u040e255215000Совет:\u040f торговец купит ненужные вещи, а проданное можно выкупить обратно.",
        "\u040e255215000Совет:\u040f новые вещи нестабильны, пока ты не вернешься с ними в город.",
        "\u040e255215000Совет:\u040f пиши в приват, чтобы поговорить с игроком наедине.",
        "\u040e255215000Совет:\u040f в мирной зоне на тебя никто не нападет."
    };

    /**
     * Glyph remap for the small font (see MystFont.charToFontPosition): lower-case Latin and
     * Cyrillic letters are drawn with their capitals; every other glyph is kept (-1).
     */
    public static final short[] FONT_ACCORDINGS = createFontAccordings();

    private static short[] createFontAccordings() {
        // glyph indices: 0..94 ASCII 32..126, 95..158 Cyrillic А..я, 159..457 icons
        short[] res = new short[458];
        for (int i = 0; i < res.length; i++) res[i] = -1;
        for (int c = 'a'; c <= 'z'; c++) res[c - 32] = (short) (c - 'a' + 'A' - 32);
        for (int c = 'а'; c <= 'я'; c++) res[c - 1040 + 95] = (short) (c - 'а' + 'А' - 1040 + 95);
        return res;
    }

    private static final String DEL = "\u033a\u033b";
    private static final String NO = "\u0294\u0295";
    private static final String YES = "\u0292\u0293";
    private static final String SPACE = " ";

    /**
     * On-screen keyboards [keyboard][row][column]: 0 letters (Cyrillic) and digits, 1 Latin letters,
     * digits and the signs of an e-mail address. All keyboards share the special keys that
     * GUIActivityKeyboard expects: delete at column 9 row 2, cancel at column 0 row 3, apply at the
     * cells of KEYBOARD_SPEC_ACTION_APPLY. A wide key is one string repeated in adjacent cells.
     */
    public static final String[][][] insSymbols = {
        {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й"},
            {"К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", DEL},
            {NO, "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы"},
            {"Ь", "Э", "Ю", "Я", "-", "_", ".", ",", "!", "?"},
            {SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, YES, YES, YES, YES}
        },
        {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", DEL},
            {NO, "z", "x", "c", "v", "b", "n", "m", "@", "."},
            {"-", "_", "+", "=", "!", "?", "#", "$", "%", "&"},
            {SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, YES, YES, YES, YES}
        }
    };

    /** Cells {column, row} of the apply key of insSymbols. */
    public static final int[][] KEYBOARD_SPEC_ACTION_APPLY = {{6, 5}, {7, 5}, {8, 5}, {9, 5}};

    /** Chat font: 0 small (size 8), 1 medium (size 0), 2 large. */
    public static final String[] FONTS_NAMES_IN_OPTIONS = {"Малый", "Средний", "Большой"};

    /** Extended interface by Strategist.guiMode: invisible, hidden while moving, visible. */
    public static final String[] GUI_MODES_NAMES_IN_OPTIONS = {"Никогда", "При остановке", "Всегда"};

    /** Compass: text and signs, text only, signs only, off. */
    public static final String[] COMPASS_MODES_IN_OPTIONS = {"Всегда", "Только текст", "Только значки", "Никогда"};

    /** What the common chat also shows, by Strategist.commonChatShowTypes. */
    public static final String[] CHAT_MODES_IN_OPTIONS = {"Все", "Приваты и Отряд", "Клан и Отряд", "Ничего"};

    /** Skill learning messages. */
    public static final String[] S_TT_EVENTS = {
        "Выбери навык\nдля изучения",
        "Навык\nизучен!",
        "Нет свободных\nочков навыков",
        "Навык\nуже изучен",
        "Мал уровень\nдля навыка"
    };
}
