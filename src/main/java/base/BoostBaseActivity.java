package base;

/**
 * The other version's name for BaseActivity on its boost screen.
 */
public class BoostBaseActivity extends BaseActivity {
}
