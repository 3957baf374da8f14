package cn.com.ad4.quad.view;

/**
 * The in-house reward video in landscape; the manifest fixes the orientation.
 */
public class QuadLandscapeActivity extends QuadPortraitActivity {
}
