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
     * it has at least two nodes and the time is below the scene's endFrame, so objects hold their
     * last pose once time passes the end.
     */
    static public void applyTransforms(Scene s) { //updates objects from their animation paths
        //*************
        //* models    *
        //*************

        MeshModel m = s.objects;

        while (m != null) {
            // Models with frozen set are skipped entirely.
            if (!m.frozen)
            {
                if (m.time < s.endFrame) {
                    if (m.positionTrack.count > 1) {
                        // transformOut is a single shared static, so each result must be used
                        // before the next interpolate call overwrites it.
                        Spline.interpolate(m.positionTrack.head, m.positionTrack.count, m.time, transformOut);//evaluate position from path data
                        m.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }

                    if (m.rotationTrack.count > 1) {
                        Spline.interpolate(m.rotationTrack.head, m.rotationTrack.count, m.time, transformOut);//evaluate position from path data
                        m.setRotation(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }

                    if (m.scaleTrack.count > 1) {
                        Spline.interpolate(m.scaleTrack.head, m.scaleTrack.count, m.time, transformOut);//evaluate position from path data
                        m.setScale(transformOut.posX, transformOut.posY, transformOut.posZ);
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
            // Like models and cameras, lights animate only when not frozen.
            if (!lamp.frozen) {
                if (lamp.time < s.endFrame) {
                    if (lamp.positionTrack.count > 1) {
                        Spline.interpolate(lamp.positionTrack.head, lamp.positionTrack.count, lamp.time, transformOut);//evaluate position from path data
                        lamp.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    } //if count>1

                } //if time<endFrame
            }
            lamp = lamp.next;
        } //*

        //*************
        //* Cameras   *
        //*************
        Camera c = s.cameras;

        while (c != null) { //** For all cameras
            // Only cameras with frozen false are animated.
            if (!c.frozen)
            {
                if (c.time < s.endFrame) {
                    if (c.positionTrack.count > 1) {
                        Spline.interpolate(c.positionTrack.head, c.positionTrack.count, c.time, transformOut);//evaluate position from path data
                        c.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }
                    if (c.targetTrack.count > 1) {
                        Spline.interpolate(c.targetTrack.head, c.targetTrack.count, c.time, transformOut);//evaluate position from path data
                        c.setTarget(transformOut.posX, transformOut.posY, transformOut.posZ);
                    }
                    if (c.rollTrack.count > 1) {
                        Spline.interpolate(c.rollTrack.head, c.rollTrack.count, c.time, transformOut);//evaluate position from path data
                        // Roll and field of view are single values, so only the X component of the
                        // result is used.
                        c.setRoll(transformOut.posX);
                    }
                    if (c.fovTrack.count > 1) {
                        Spline.interpolate(c.fovTrack.head, c.fovTrack.count, c.time, transformOut);//evaluate position from path data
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
            // Particles have no frozen flag; each one with a position track is animated.
            if ((p.positionTrack.count > 1) && (p.time < s.endFrame)) {
                Spline.interpolate(p.positionTrack.head, p.positionTrack.count, p.time, transformOut);//evaluate position from path data
                p.setPosition(transformOut.posX, transformOut.posY, transformOut.posZ);
            }

            p = p.next;

        }

    }//END APPLY TRANSFORMS
}
