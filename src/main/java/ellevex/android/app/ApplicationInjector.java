/*
 * Contract for a component that performs field injection into ElleVexApplication.
 */
package ellevex.android.app;

public interface ApplicationInjector {
    void injectApplication(ElleVexApplication application);
}
