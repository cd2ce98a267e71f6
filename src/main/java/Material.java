//*****************
//* MATERIAL DEF. *
//*****************
public class Material implements Cloneable {
    public String name;
    public Vector3D ambient;//ambient colour.
    public Vector3D specular;
    public Vector3D diffuse;
    public Texture texture; //texture map
    public Texture textureMap;
    public Texture secondaryTexture; //secondary texture map
    public int rgb;
    public int flags = 65792;

    public Material next;

    public Material() {
        ambient = new Vector3D(0d, 0d, 0d);
        specular = new Vector3D(1d, 1d, 1d);
        diffuse = new Vector3D(0.30000000000000004d, 0.6000000000000001d, 0.8d);
        rgb = 0;
    }

    /**
     * Ambient, diffuse and specular get new Vector3D objects, but the textures and name are shared
     * by reference with the source.
     */
    public final Object clone() {
        Material copy = new Material();

        copy.ambient = (Vector3D)this.ambient.clone();
        copy.specular = (Vector3D)this.specular.clone();
        copy.diffuse = (Vector3D)this.diffuse.clone();
        copy.rgb = this.rgb; //copy the packed colour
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

    public final void setAmbient(double x, double y, double z) {
        ambient.vecX = x;
        ambient.vecY = y;
        ambient.vecZ = z;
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

    public final void setRgb(int m) {
        rgb = m;
    }
}//END MATERIAL
