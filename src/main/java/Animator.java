//{***********************************}
//{ INTERPOLATION AND ANIMATION TOOLS }
//{***********************************}

public class Animator {

    //{***********************************}
    //{ INTERPOLATION AND ANIMATION TOOLS }
    //{***********************************}

    static public Point3D transformOut = new Point3D();

    /**
     * Evaluates each animated track at the object's own time value. A track is sampled only when
     * it has at least two nodes and the time is below the scene's timeScale, so objects hold their
     * last pose once time passes the end.
     */
    static public void applyTransforms(Scene s) { //updates objects from their animation paths
        //*************
        //* models    *
        //*************

        MeshModel m = s.objects;

        while (m != null) {
            // Models with smooth set are skipped entirely.
            if (!m.smooth)
            {
                if (m.ambientLevel < s.timeScale) {
                    if (m.primaryBrush.count > 1) {
                        // transformOut is a single shared static, so each result must be used
                        // before the next interpolate call overwrites it.
                        Spline.interpolate(m.primaryBrush.head, m.primaryBrush.count, m.ambientLevel, transformOut);//evaluate position from path data
                        m.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }

                    if (m.tertiaryBrush.count > 1) {
                        Spline.interpolate(m.tertiaryBrush.head, m.tertiaryBrush.count, m.ambientLevel, transformOut);//evaluate position from path data
                        m.setRotation(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }

                    if (m.secondaryBrush.count > 1) {
                        Spline.interpolate(m.secondaryBrush.head, m.secondaryBrush.count, m.ambientLevel, transformOut);//evaluate position from path data
                        m.setLightDirection(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }
                }
            }

            m = m.nextModel;
        }

        //*************
        //* lights    *
        //*************
        Shape lamp = s.lamps;

        while (lamp != null) {
            // Unlike models and cameras, lights animate only when not hidden.
            if (!lamp.hidden) {
                if (lamp.depth < s.timeScale) {
                    if (lamp.vertices.count > 1) {
                        Spline.interpolate(lamp.vertices.head, lamp.vertices.count, lamp.depth, transformOut);//evaluate position from path data
                        lamp.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    } //if count>1

                } //if depth<timescale
            }
            lamp = lamp.next;
        } //*

        //*************
        //* Cameras   *
        //*************
        Camera c = s.cameras;

        while (c != null) { //** For all cameras
            // Only cameras with active false are animated. aspectRatio is the field used as their
            // time value.
            if (!c.active)
            {
                if (c.aspectRatio < s.timeScale) {
                    if (c.positionTrack.count > 1) {
                        Spline.interpolate(c.positionTrack.head, c.positionTrack.count, c.aspectRatio, transformOut);//evaluate position from path data
                        c.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }
                    if (c.targetTrack.count > 1) {
                        Spline.interpolate(c.targetTrack.head, c.targetTrack.count, c.aspectRatio, transformOut);//evaluate position from path data
                        c.setTarget(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }
                    if (c.rollTrack.count > 1) {
                        Spline.interpolate(c.rollTrack.head, c.rollTrack.count, c.aspectRatio, transformOut);//evaluate position from path data
                        // Roll and field of view are single values, so only the X component of the
                        // result is used.
                        c.setRoll(transformOut.posX);
                    }
                    if (c.fovTrack.count > 1) {
                        Spline.interpolate(c.fovTrack.head, c.fovTrack.count, c.aspectRatio, transformOut);//evaluate position from path data
                        c.setFov(transformOut.posX);
                    }
                }

            }

            // Cameras are chained through next.
            c = c.next;

        }

        //*************
        //* Particles *
        //*************
        Segment p = s.particles;

        while (p != null) {
            // Particles use angle as their time value, with the fill path as the track.
            if ((p.fill.count > 1) && (p.angle < s.timeScale)) {
                Spline.interpolate(p.fill.head, p.fill.count, p.angle, transformOut);//evaluate position from path data
                p.setCoordinates(transformOut.posX, transformOut.posY, transformOut.posZ);
            }

            p = p.next;

        }

    }//END APPLY TRANSFORMS
}
