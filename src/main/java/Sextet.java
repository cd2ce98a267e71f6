//*******************************
//* SEXTET                      *
//*******************************
public class Sextet implements Cloneable
        {
    public int count;
    public Snapshot[] items;

    public Sextet() {
        count = 6;
        items = new Snapshot[count];
        for (int i = 0; i < count; i++) {
            items[i] = new Snapshot();
        }
    }

    /**
     * The copy starts with six fresh Snapshots, which the loop replaces with clones of this
     * Sextet's, so no Snapshot object is shared between the two.
     */
    public final Object clone() {
        Sextet copy;

        copy = new Sextet();
        copy.count = this.count;
        for (int s = 0; s < this.count; s++) {
            copy.items[s] = (Snapshot)this.items[s].clone();
        }
        return copy;
    }
}//END SEXTET
