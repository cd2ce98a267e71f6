//*****************
//* MATERIAL DEF. *
//*****************
public class Material implements Cloneable {
    public String name;
    public Vector3D origin;//an origin offset.
    public Vector3D scale;
    public Vector3D color;
    public Texture texture; //texture map
    public Texture textureMap;
    public Texture secondaryTexture; //secondary texture map
    public int mode;
    public int flags = 65792;

    public Material next;

    public Material() {
        origin = new Vector3D(0d, 0d, 0d);
        scale = new Vector3D(1d, 1d, 1d);
        color = new Vector3D(0.30000000000000004d, 0.6000000000000001d, 0.8d);
        mode = 0;
    }

    /**
     * Origin, colour and scale get new Vector3D objects, but the textures and name are shared by
     * reference with the source.
     */
    public final Object clone() {
        Material copy = new Material();

        copy.origin = (Vector3D)this.origin.clone();
        copy.scale = (Vector3D)this.scale.clone();
        copy.color = (Vector3D)this.color.clone();
        copy.mode = this.mode; //copy current mode
        copy.name = this.name;
        copy.texture = this.texture; //copy texture
        copy.textureMap = this.textureMap;
        copy.secondaryTexture = this.secondaryTexture;
        copy.flags = this.flags;//copy flags
        return copy;
    }

    public final void setFlags(int f) {
        flags = f;
    }

    public final void setOrigin(double x, double y, double z) {
        origin.vecX = x;
        origin.vecY = y;
        origin.vecZ = z;
    }

    /**
     * Only the Texture is kept, not the Sprite, so later changes to the Sprite's texture field do
     * not reach this material.
     */
    public final void setSecondaryTexture(Sprite sprite) {
        secondaryTexture = sprite.texture;
    }

    /**
     * Same as setSecondaryTexture: the Sprite's current texture is captured at call time.
     */
    public final void setTextureMap(Sprite sprite) {
        textureMap = sprite.texture;
    }

    public final void setMode(int m) {
        mode = m;
    }
}//END MATERIAL
