/**
 * Chunk bookkeeping that ThreeDsLoader creates; it holds nothing.
 */
public class ChunkTable {
}
