/*
 * Callback that EnemysMap.iterateCloseEnemys invokes with each processed enemy and its index.
 */
package game.map;

public interface EnemysMapListener
{
    void processEnemy(int ind, Enemy em);
}
