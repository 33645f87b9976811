// Stand-in for the host's SubmitNodeCollector, not the real class: runs each submitted geometry at once into a
// vertex consumer that keeps the vertices, so a frame can be counted and measured.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        Submission submission = new Submission(renderType, pose, new ArrayList<>());
        renderer.render(pose, submission.new Buffer());
        submissions.add(submission);
    }

    public List<Submission> getSubmissions() {
        return submissions;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** A vertex as submitted: position after the pose, ARGB colour and normal. */
    public static final class Vertex {
        public float x;
        public float y;
        public float z;
        public int color;
        public float normalX;
        public float normalY;
        public float normalZ;
    }

    public record Submission(RenderType renderType, PoseStack.Pose pose, List<Vertex> vertices) {
        private final class Buffer implements VertexConsumer {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                Vertex vertex = new Vertex();
                vertex.x = x;
                vertex.y = y;
                vertex.z = z;
                vertices.add(vertex);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                vertices.get(vertices.size() - 1).color = argb;
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                Vertex vertex = vertices.get(vertices.size() - 1);
                vertex.normalX = x;
                vertex.normalY = y;
                vertex.normalZ = z;
                return this;
            }
        }
    }
}
