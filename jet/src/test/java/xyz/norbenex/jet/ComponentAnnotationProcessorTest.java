/*
 * Compiles source strings with the system javac and checks what the Component processor generates
 * or rejects. compile writes each string to a file, runs javac into a given folder and keeps the
 * diagnostics in output for later assertions. The success test loads the generated factory from
 * that folder; assertRejected prepends Greeter and expects failure with a given message.
 */
package xyz.norbenex.jet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs javac with the test class path, so the processor is found through its service
 * registration, as it is for a user of the jar.
 */
public class ComponentAnnotationProcessorTest {
    /**
     * Every compile in this class includes this interface, since each annotated class implements
     * it.
     */
    private static final String GREETER = "package demo.api; public interface Greeter { String hello(); }";

    /**
     * Finds the first declared type name, so "public interface Greeter {" yields Greeter, which
     * javac needs as the file name of a public type.
     */
    private static final Pattern TYPE_NAME = Pattern.compile("(?:class|interface) (\\w+)");

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String output;

    private boolean compile(File out, String... sources) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(
                "-classpath", System.getProperty("java.class.path"), "-d", out.getPath()));
        File dir = tmp.newFolder();
        for (String source : sources) {
            Matcher name = TYPE_NAME.matcher(source);
            // find() must run before group(1); a source with neither word would make group throw
            // IllegalStateException.
            name.find();
            File file = new File(dir, name.group(1) + ".java");
            Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
            args.add(file.getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both output and error text go to err, so output holds every diagnostic; status zero
        // means success.
        int status = javac.run(null, err, err, args.toArray(new String[0]));
        output = err.toString();
        return status == 0;
    }

    @Test public void generatedFactoryCreatesNewImplementation() throws Exception {
        File out = tmp.newFolder("out");
        assertTrue(output, compile(out, GREETER,
                "package demo.impl; @xyz.norbenex.jet.Component(demo.api.Greeter.class)"
                        + " public class EnglishGreeter implements demo.api.Greeter {"
                        + " public String hello() { return \"hello\"; } }"));
        // The test class loader is the parent, so ComponentFactory is the same type here and the
        // cast succeeds.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{out.toURI().toURL()}, getClass().getClassLoader())) {
            ComponentFactory<?> factory = (ComponentFactory<?>) loader.loadClass("demo.api.Greeter_Factory")
                    .getDeclaredConstructor().newInstance();
            Object first = factory.create();
            assertEquals("demo.impl.EnglishGreeter", first.getClass().getName());
            assertEquals("hello", first.getClass().getMethod("hello").invoke(first));
            // A second create() must return a different object, so the factory builds a new
            // instance per call.
            assertNotSame(first, factory.create());
        }
    }

    private void assertRejected(String message, String... sources) throws Exception {
        String[] all = new String[sources.length + 1];
        all[0] = GREETER;
        System.arraycopy(sources, 0, all, 1, sources.length);
        // Each rejection compiles into its own fresh folder, so no earlier case's classes are
        // reused.
        assertFalse(compile(tmp.newFolder(), all));
        assertTrue(output, output.contains(message));
    }

    @Test public void misuseIsReported() throws Exception {
        String head = "package demo.impl; @xyz.norbenex.jet.Component(demo.api.Greeter.class) ";
        String body = " implements demo.api.Greeter { public String hello() { return null; } ";
        // Cases in order: an interface, a package-private class, an abstract class, a constructor
        // with arguments, two constructors.
        assertRejected("@Component must annotate on a class",
                head + "public interface Other extends demo.api.Greeter { }");
        assertRejected("must be has a PUBLIC modifier", head + "class Hidden" + body + "}");
        assertRejected("shouldn't has a ABSTRACT modifier", head + "public abstract class Partial" + body + "}");
        String ctor = "there is one and only one non-parameter constructor";
        assertRejected(ctor, head + "public class Param" + body + "public Param(int a) { } }");
        assertRejected(ctor, head + "public class Two" + body + "public Two() { } public Two(int a) { } }");
        // Two classes claiming the same interface in one compile make factory generation fail.
        assertRejected("create repository factory fail",
                head + "public class First" + body + "}", head + "public class Second" + body + "}");
    }
}
