/*
 * Builds the main menu (id 0) and the world submenu (id 36) and adds their hints. Before the world
 * menu's entries are built, it hides some of them depending on the hero's state. On the main menu
 * it fills the inventory hint with live bag numbers and sends each click to the submenu it opens.
 * Other menu ids go to the base class.
 */
package game.menu.ListTypes.classic;

import core.Mystery;

import game.battlepck.calls.BattleCallsHero;
import game.commons.GamePlayConstants;
import game.hero.Strategist;
import game.menu.ListTypes.MainBaseMenuList;
import game.menu.MenuGameCustom;

import java.util.Vector;

public class MainMenuList extends MainBaseMenuList {
    public MainMenuList() {
        super();
    }

    public MainMenuList(int id, int backMenu, String list) {
        super(id, backMenu, list);
        switch (id) {
            case 0:
                hints = Mystery.vectorFromString("Узнай мировые новости|Пообщайся с игроками|Полюбуйся собой|Вещей: % из % возможных.\nНестабильных: %|Получи особые награды!|Настройки, помощь, выход");
                break;
            case 36:
                hints = Mystery.vectorFromString("Карта всех локаций игры, со схемой кварталов Арены и Таверны|Твои сделки с другими игроками|Вызовы на дуэль|Игроки рядом с тобой|Мировые цитадели\nДают членам клана владельца бонус к опыту и золоту|Братство героев с общей целью|Отряд|Торговые предложения от других игроков|Посмотреть бои других героев|Выбери, чтобы вернуться в меню");
                break;
        }
    }

    /**
     * Builds the six-entry main menu with back target -2. Its click handler below relies on this
     * entry order.
     */
    public static MainBaseMenuList createMainMenuForReg() {
        return new MainMenuList(0, -2, "ɚɛМИР|ɜɝЧАТ|ɞɟГЕРОЙ|ɠɡИНВЕНТАРЬ|ɢɣБОНУСЫ|ɤɥНАСТРОЙКИ");
    }

    /**
     * Builds the world menu with back target 0, so going back returns to the main menu built
     * above. Main-menu index 0 opens this id 36.
     */
    public static MainBaseMenuList createWorldMenuForReg() {
        return new MainMenuList(36, 0, "Карта|Сделки|Нападения|Соседи|Цитадели|Клан|Отряд|Рынок|Записи боёв");
    }

    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int menuId) {
        switch (menuId) {
            case 36:
                // Skips are cleared first so skips from an earlier build do not carry over.
                // Indexes follow the world list: 1 is Сделки (deals), 2 is Нападения (attacks), 6
                // is Отряд (squad). They are set before the base builds the entries.
                clearSkips();
                if (Strategist.instance.tradesCount() == 0)
                    addSkip(1);
                if (BattleCallsHero.instance.getCallsCount() == 0)
                    addSkip(2);
                if (Strategist.instance.partyState == 2)
                    addSkip(6);
                break;
        }
        return super.onGenerateItemsAndSkipsEvent(menuId);
    }

    @Override
    protected void onGenerateHintEvent(int menuId, int itemIndex) {
        switch (menuId) {
            case 0:
                // Only the inventory entry (index 3) has placeholders, filled in order: carried
                // items, capacity, unstable items. For example, c_max_bag_size 20, hero level 5
                // and 3 bought slots give a capacity of 28.
                if (itemIndex == 3)
                    showTopHintText(Mystery.stringFormat(hints.elementAt(itemIndex).toString(), new String[] {
                            String.valueOf(Strategist.instance.getItemsWeight()),
                            String.valueOf(GamePlayConstants.c_max_bag_size + Strategist.instance.GP_HeroLevel + Strategist.instance.buyedBagSize),
                            String.valueOf(Strategist.instance.unstableCount) }));
                else
                    super.onGenerateHintEvent(menuId, itemIndex);
                break;
            default:
                super.onGenerateHintEvent(menuId, itemIndex);
                break;
        }
    }

    @Override
    protected void onListClickEvent(int menuId, int itemIndex) throws Exception {
        switch (menuId) {
            case 0:
                // Maps each main-menu index to a menu id: 36 world, 58 chat, 4 hero, 71 settings,
                // and 37 for bonuses. Inventory opens the items list instead. Indexes above 5 do
                // nothing.
                switch (itemIndex) {
                    case 0:
                        showListMenu(36);
                        break;
                    case 1:
                        showListMenu(58);
                        break;
                    case 2:
                        showListMenu(4);
                        break;
                    case 3:
                        MenuGameCustom.instantiateItemsMenuList().showMyItemsMenu(true, false);
                        break;
                    case 4:
                        showListMenu(37);
                        break;
                    case 5:
                        showListMenu(71);
                        break;
                }
                break;
            // Menus this class does not handle, including the world menu 36, get their clicks from
            // the base class.
            default:
                super.onListClickEvent(menuId, itemIndex);
                break;
        }
    }
}
