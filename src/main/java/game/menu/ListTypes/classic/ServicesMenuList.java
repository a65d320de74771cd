/*
 * Builds the services menu (list id 37) and controls which of its entries appear, what hint each
 * one shows and how clicks on it are handled. The factory supplies the pipe-separated item labels,
 * and the constructor supplies a matching pipe-separated hint list, so hint i lines up with label
 * i. Before the list is shown, onGenerateItemsAndSkipsEvent hides payment entries according to the
 * framework's payment flags. When an item is focused, onGenerateHintEvent rebuilds most hints from
 * current values. Lists other than 37 pass through to the base class.
 */
package game.menu.ListTypes.classic;

import com.welvoto.framework.FrameWork;

import core.Mystery;

import game.commons.GamePlayConstants;
import game.menu.ListTypes.ServicesBaseMenuList;

import java.util.Vector;

public class ServicesMenuList extends ServicesBaseMenuList
{
    /**
     * Creates the list with id 37 and back menu 0. The label string holds eleven entries, indices
     * 0 to 10, and the skip logic later decides whether the first three, which are payment
     * options, are shown.
     */
    public static ServicesBaseMenuList createForRegAsServicesMenu() {
        return new ServicesMenuList(
                37, 
                 0, "+ɾɿCrystals|+ɾɿКристаллы (все способы, все страны - xsolla.com)|+ɾɿКристаллы (5% скидки за опт - nextpay.ru)|Золото|Переобучение|Премиум|Безопасность|Enlarge Inventory|Change Skin|Change Body|Смена имени питомца");
    }

    /**
     * Only id 37 gets a hint list here; any other id keeps whatever the base constructor sets up.
     */
    public ServicesMenuList(int menuId, int backMenu, String menu_text) {
        super(menuId, backMenu, menu_text);

        switch (menuId) {
            // The hint list must keep the same count and order as the labels, eleven entries, or a
            // hint would appear against the wrong item. The first hint keeps its two %
            // placeholders unfilled because its rate is filled in at hint time from the framework.
            // Prices are read from GamePlayConstants once, when the list is constructed.
            case 37:
                // one hint per list item, separated by '|'
                hints = Mystery.vectorFromString(
                            "Пополни баланс кристаллов" + "\n" +
                            "Примерный курс: 10ɾɿ=%руб=%грн" + "\n" +
                            "Помощь: www.game.example/pay/" + "|" +
                            "Пополни баланс кристаллов" + "\n" +
                            "Примерный курс: 10ɾɿ=10руб=4грн" + "\n" +
                            "Принимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/" + "|" +
                            "Пополни баланс кристаллов" + "\n" +
                            "Примерный курс: 10ɾɿ=10руб=4грн" + "\n" +
                            "Принимаем смс, QIWI, Webmoney, Visa, Mastercard, Yandex.Деньги, платежные терминалы, кассы, банковские отделения, и еще более 150 видов платежей. Помощь: www.game.example/pay/" + "|"
                        + Mystery.stringFormat("Получи %ɼɽ за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_serv_gold_add), "1"
                            }
                                                     ) + "|"
                        + Mystery.stringFormat("Заново расставь баллы по умениям за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_serv_skills)
                            }
                                                     )
                        + "|Получай больше опыта и золота от боев с монстрами!|"
                        + Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %ɾɿ за % мин",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_protection_cost),
                                    String.valueOf(GamePlayConstants.c_protection_time_for_one_pay / 60 / 1000)
                            }
                                                     ) + "|"
                        + Mystery.stringFormat("Увеличь размер инвентаря +1 место за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_inventory_cost)
                            }
                                                     ) + "|"
                        + Mystery.stringFormat("Смени расу своего героя за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_serv_class_cost)
                            }
                                                     ) + "|"
                        + Mystery.stringFormat("Смени пол своего героя за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_gender_choo_cost)
                            }
                                                     ) + "|"
                        + Mystery.stringFormat("Смени имя своему питомцу за %ɾɿ",
                            new String[]{
                                    String.valueOf(GamePlayConstants.c_serv_rename_cost),
                            }
                                                     )
                );
                break;
            default:
                break;
        }
    }

    /**
     * For list 37 this marks items to hide and then lets the base class build the items, so the
     * skip marks are in place before the super call.
     */
    @Override
    protected Vector onGenerateItemsAndSkipsEvent(int listID) {
        Vector r = null;
        switch (listID) {
            case 37:
                // Clears marks left from an earlier generation, so an option that has been enabled
                // since then shows again and the same index is not added twice.
                clearSkips();
                // Index 0, the first payment entry, is shown only when native payments are
                // available.
                if (!isNativePaymentsAvailable())  addSkip(0);
                boolean skip_nextpay = false;
                boolean skip_2pay = false;
                // Indices 1 and 2 depend on the custom payment flags. With custom payments off,
                // both are hidden. With them on, index 1 follows isCustomPayment2PayEnabled and
                // index 2 follows isCustomPaymentNextPayEnabled, each on its own. Example: custom
                // payments on, 2Pay off and NextPay on hides only index 1.
                if (isCustomPaymentsAvailable())
                {
                    if (!isCustomPayment2PayEnabled()) skip_2pay = true;
                    if (!isCustomPaymentNextPayEnabled()) skip_nextpay = true;
                } else {
                    skip_2pay = true;
                    skip_nextpay = true;
                }
                if (skip_2pay)  addSkip(1);
                if (skip_nextpay)  addSkip(2);
                r = super.onGenerateItemsAndSkipsEvent(listID);
                break;

            default:
                r = super.onGenerateItemsAndSkipsEvent(listID);
                break;
        }
        return r;
    }

    /**
     * Rebuilds the focused item's hint from current values instead of the text stored at
     * construction. For list 37 this happens for indices 0, 3, 4 and 6 to 10.
     */
    @Override
    protected void onGenerateHintEvent(int listID, int itemIndex) {
        switch (listID) {
            case 37:
                switch (itemIndex) {
                    case 0:
                    {
                        // Fills the two rate placeholders from the framework's per-unit rate. The
                        // first number is the rate times 10 divided by 1000, and the second is the
                        // rate times 3 divided by 1000. With a rate of 1000 the hint shows 10 and
                        // 3.
                        showTopHintText(Mystery.stringFormat("Пополни баланс кристаллов" + "\n" +
                            ("Примерный курс: 10ɾɿ=%руб=%грн" + "\n" +
                            "Помощь: www.game.example/pay/"),
                            new String[]{
                                String.valueOf(FrameWork.getInstance().getNativePaymentsRublsPerCrys()*10/1000),
                                String.valueOf(FrameWork.getInstance().getNativePaymentsRublsPerCrys()*3/1000),
                            }
                      ));
                        }
                        break;
                    case 3:
                        showTopHintText(Mystery.stringFormat("Получи %ɼɽ за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_serv_gold_add), "1"
                            }
                      ));
                        break;
                    case 4:
                        showTopHintText(Mystery.stringFormat("Заново расставь баллы по умениям за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_serv_skills)
                            }
                      ));
                        break;
                    case 6:
                        // The duration divides c_protection_time_for_one_pay by 60 and then by
                        // 1000, treating the value as milliseconds and showing minutes. For
                        // example, 1,800,000 becomes 30000 and then 30.
                        showTopHintText(Mystery.stringFormat("Безопасность позволяет отказываться от любых нападений других игроков. Цена %ɾɿ за % мин",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_protection_cost),
                                String.valueOf(GamePlayConstants.c_protection_time_for_one_pay / 60 / 1000)
                            }
                      ));
                        break;
                    case 7:
                        showTopHintText(Mystery.stringFormat("Увеличь размер инвентаря +1 место за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_inventory_cost)
                            }
                      ));
                        break;
                    case 8:
                        showTopHintText(Mystery.stringFormat("Смени расу своего героя за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_serv_class_cost)
                            }
                      ));
                        break;
                    case 9:
                        showTopHintText(Mystery.stringFormat("Смени пол своего героя за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_gender_choo_cost)
                            }
                      ));
                        break;
                    case 10:
                        showTopHintText(Mystery.stringFormat("Смени имя своему питомцу за %ɾɿ",
                            new String[]{
                                String.valueOf(GamePlayConstants.c_serv_rename_cost),
                            }
                      ));
                        break;
            // This default sits inside the item switch. Indices 1, 2 and 5 of list 37, and any
            // index past 10, are passed to the base class with the same arguments.
            default:
                super.onGenerateHintEvent(listID, itemIndex);
                break;

                }
                // Ends the list 37 case so control does not fall into the outer default and call
                // the base class a second time.
                break;

            default:
                super.onGenerateHintEvent(listID, itemIndex);
                break;
        }
    }

    /**
     * Clicks on every list, including 37, go to the base class unchanged, because the case for 37
     * adds nothing of its own.
     */
    @Override
    protected void onListClickEvent(int listID, int itemIndex) throws Exception {
        switch (listID) {
            case 37:
                    super.onListClickEvent(listID, itemIndex);
                break;
            default:
                super.onListClickEvent(listID, itemIndex);
                break;
        }
    }
}
