package app.player;

/**
 * The painting report screen's view and presenter: the screen sends the chosen reason, and hears
 * when the report went through.
 */
public class PaintingReportContract {
    public interface ReportView {
        void onReportSucceeded();
    }

    public interface ReportPresenter {
        void onAttach();

        void onSubmit();

        void onDetach();

        void onDestroy();
    }
}
