// Stand-in for the support library's DiffUtil (second short name), holding DiffUtil.Callback as a_2.
package android.support.v7.g;

public class c_2 {
    /** DiffUtil.Callback: a() old size, b() new size, a(int,int) same item, b(int,int) same contents. */
    public abstract static class a_2 {
        public abstract int a();
        public abstract int b();
        public abstract boolean a(int oldPosition, int newPosition);
        public abstract boolean b(int oldPosition, int newPosition);
    }
}
