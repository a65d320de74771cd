package game.strategevents;

/**
 * One member of the hero's party as the server reports it.
 */
public class StrategEventSupportPartyElement {
    public String name;
    public int life;
    public int maxLife;

    public StrategEventSupportPartyElement(String name, int life, int maxLife) {
        this.name = name;
        this.life = life;
        this.maxLife = maxLife;
    }
}
