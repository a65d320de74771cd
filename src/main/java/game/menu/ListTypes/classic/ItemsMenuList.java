/*
 * Supplies the hint texts for the item-action list with id 11 on top of the base item list. Any
 * other id keeps whatever hints the base constructor left.
 */
package game.menu.ListTypes.classic;

import core.Mystery;

import game.menu.ListTypes.ItemsBaseMenuList;

public class ItemsMenuList extends ItemsBaseMenuList {
    public ItemsMenuList() {
        super();
    }

    public ItemsMenuList(int id, int backMenu, String list) {
        super(id, backMenu, list);
        switch (id) {
            case 11:
                // The order of these hints must match the order of list 11's entries, because
                // hints are read by item index, as MainMenuList does with elementAt.
                hints = Mystery.vectorFromString("Надеть выбраный предмет|Снять выбраный предмет|Использовать выбранный предмет прямой сейчас|Улучшить качества вещи за чистый пределий или кристаллы|Сделать из вещи новую вещь|Open|Открыть максимально возможное количество раз? (сколько хватит места и ключей)|Summon|Улучшить характеристики питомца, обучив его|Choose to change the appearence|Починить выбранный предмет|Отправь вещь на рынок, за $% от выбранной цены|Моментально продать предмет за государственную цену");
                break;
        }
    }
}
