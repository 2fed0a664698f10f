package fm.qingting.qtradio.model;

/**
 * The label of a personal-centre item. Callers only pass it around.
 */
public class IconNameAndId {
}
