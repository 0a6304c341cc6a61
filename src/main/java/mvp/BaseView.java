package mvp;

/**
 * View side of an MVP screen; screens that need no callbacks from their presenter use it as is.
 */
public interface BaseView {
}
