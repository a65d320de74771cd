package core;

import core.gprenderer.GPCanvas;
import core.gprenderer.GPSprite;

public class DigitFont 
{
  /**
   * Index 10 holds the minus sign, and the rows of Sizes follow the same indexes.
   */
  public GPSprite[] Digits = new GPSprite[11];// тут спрайты цифр 0-9, и минус
  public int[][] Sizes = new int[11][2];      // а тут - размеры изображений цифр
  
  public DigitFont(String PicsFolder, int preferDensity) {
    for (int i=0;i<10;i++)
    {  
      // A failed load is only printed and leaves the slot null, so the size lookup below throws.
      try {Digits[i] = GPSprite.createGPSprite(PicsFolder+Integer.toString(i)+".png", preferDensity);} 
      catch (Exception e) {e.printStackTrace();}
      Sizes[i][0] = Digits[i].sizeGp.widthGp; Sizes[i][1] = Digits[i].sizeGp.heightGp;
    }  
    // грузим как 11-я цифра еще изображение минуса
    try {Digits[10] = GPSprite.createGPSprite(PicsFolder+"-.png", preferDensity);} 
    catch (Exception e) {e.printStackTrace();}
    Sizes[10][0] = Digits[10].sizeGp.widthGp; Sizes[10][1] = Digits[10].sizeGp.heightGp;
  }
  
  /**
   * Draws left to right from cx. Digits are collected least significant first into the shared pr
   * array, then drawn in reverse: 305 gives pr = {5, 0, 3} and draws 3, 0, 5.
   */
  public void Write(long val, int cx, int cy, GPCanvas DBuff) {
    int tx = cx;// текущий х
    long p = val;// временная переменная для вычисления цифр числа
    int n = -1;// число разрядов (цифр) в числе - 1
    // если число равно нулю
    if (val == 0) {DBuff.drawImage(Digits[0], tx, cy, 0); return;}
    // если число меньше нуля
    if (val < 0) {
      // отрисовываем минус
      DBuff.drawImage(Digits[10], tx, cy, 0);
      // сдвигаем позицию х
      tx+=(Sizes[10][0]);
      // самой переменной присваиваем положительный вариант
      p=-p;
    }
    // пока есть цифры
    while (p > 0) {
    	// получаем оставшуюся последнюю цифру
      int s = (int)(p % 10);
      // избавляемся от нее для следующей итерации
      p/=10;
      // увеличиваем число разрядов
      n++;
      // кидаем эту цифру в массив; цифры лежат в обратном порядке,
      // поэтому рисуем с конца массива
      pr[n]=s;
    }
    // отрисовываем
    for(;n>=0;n--) {
      DBuff.drawImage(Digits[pr[n]], tx, cy, 0);
      // сдвигаем позицию х
      tx+=Sizes[pr[n]][0];
    }
  }
  // рисование справа
  public void WriteRight(int val, int cx, int cy, GPCanvas DBuff) {
    // в отличие от предыдущего варианта тут tx - правая граница
    int tx = cx;
    int p = val;
    int n = -1;
    // Zero yields no digits in the loop, so it is drawn separately, ending at cx.
    if (val == 0) {DBuff.drawImage(Digits[0], tx-Sizes[0][0], cy, 0); return;}
    if (val < 0) { p=-p; }
    while (p > 0) {
      int s = p % 10;
      p/=10;
      n++;
      pr[n]=s;
    }
      // отрисовываем цифры
    for (p=0;p<=n;p++) {
      // Here cx is the right edge. Digits go least significant first, moving left, and the minus
      // is drawn last at the far left.
      tx-=Sizes[pr[p]][0];
      DBuff.drawImage(Digits[pr[p]], tx, cy, 0);
    }
      // если число было отрицательное
      if (val < 0) {
        // отрисовываем минус
    	// сдвигаем позицию х
        tx-=Sizes[10][0];
      		DBuff.drawImage(Digits[10], tx, cy, 0);
       

        p=-p;
      }
  }
  
  public static int[] pr = new int[19];// для алгоритма рисования чисел
}
