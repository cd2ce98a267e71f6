/**
 * Empty abstract base type, extended by AddCubeDemo and AlphaDemo.
 */
public abstract class DemoBase {
}
