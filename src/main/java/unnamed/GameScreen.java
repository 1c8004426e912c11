package unnamed;

/**
 * The host of a MapMenuScreen: the six-icon carousel reports the confirmed entry here. MenuScreen
 * opens the map menu's screens from it, BattleActionPanel runs the battle command.
 */
public interface GameScreen {
    void onSelect(int index);
}
