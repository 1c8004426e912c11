package unnamed;

/**
 * The owner of an ActionMenu (MapScene, Fighter): it shows and clears the speakers' faces and
 * takes the talk's end.
 */
public interface TalkHandler {
    void triggerNpcEvent(int npcId, int faceType, int mode);

    void showNpcFace(int npcId);

    void onSceneExit(int action, int value);
}
