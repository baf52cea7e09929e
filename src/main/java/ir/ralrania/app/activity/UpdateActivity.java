package ir.ralrania.app.activity;

/**
 * The "update available" screen that HomeFragment opens when the server's app_version is newer.
 * It is the update screen of ForceToUpdateActivity (same layout, same button that fetches the
 * update link), but not forced: MainActivity stays open behind it, so Back returns to the app.
 */
public class UpdateActivity extends ForceToUpdateActivity {
}
