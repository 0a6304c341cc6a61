package mvp;

/**
 * Presenter side of an MVP screen, created by the screen (BackBaseActivity.createPresenter) and
 * kept for the screen's lifetime. V is the view interface it talks to.
 */
public class BasePresenter<V extends BaseView> {

    public BasePresenter() {
    }
}
