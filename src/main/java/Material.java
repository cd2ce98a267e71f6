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
        Material material_copy = new Material();

        material_copy.origin = (Vector3D)this.origin.clone();
        material_copy.scale = (Vector3D)this.scale.clone();
        material_copy.color = (Vector3D)this.color.clone();
        material_copy.mode = this.mode; //copy current mode
        material_copy.name = this.name;
        material_copy.texture = this.texture; //copy texture
        material_copy.textureMap = this.textureMap;
        material_copy.secondaryTexture = this.secondaryTexture;
        material_copy.flags = this.flags;//copy flags
        return material_copy;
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
    public final void setSecondaryTexture(Sprite t) {
        secondaryTexture = t.texture;
    }

    /**
     * Same as setSecondaryTexture: the Sprite's current texture is captured at call time.
     */
    public final void setTextureMap(Sprite t) {
        textureMap = t.texture;
    }

    public final void setMode(int m) {
        mode = m;
    }
}//END MATERIAL
