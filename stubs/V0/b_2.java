// Stand-in for the file download library's listener: called on the main thread when a download ends.
package V0;

public interface b_2 {
    void a(a_2 error, c1.a_2 task);

    void b(c1.a_2 task);
}
