package app.camera;

import com.selsario.AngleMeter.MainActivity;
import com.google.android.play.core.review.ReviewInfo;

public class ReviewFlowListener implements c.c.b.d.a.h.a_2<ReviewInfo> {
    public final MainActivity activity;

    public ReviewFlowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.c.b.d.a.h.r<ReviewInfo> request) {
        // Only when e() returns true is the d() value kept in the activity's reviewInfo; otherwise
        // the previous value stays.
        if (request.e()) {
            activity.reviewInfo = request.d();
        }
    }
}
