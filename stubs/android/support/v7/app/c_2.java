package android.support.v7.app;

// Stand-in for the support library's AppCompatActivity (short name c_2).
public class c_2 extends AppCompatActivity {
}
