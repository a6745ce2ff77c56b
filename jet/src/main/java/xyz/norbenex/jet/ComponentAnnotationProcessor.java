/*
 * Generates a factory class for each class marked @Component, after checking that the class is
 * public, not abstract and has exactly one constructor, taking no parameters. init caches the type
 * and element utilities that process relies on, so init must run first. process checks each
 * annotated element and reports each failure through error, which goes to the Messager. Each class
 * that passes gets a factory, built by getInterfaceElement and createComponentFactory and written
 * through the Filer.
 */
package xyz.norbenex.jet;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

public class ComponentAnnotationProcessor extends AbstractProcessor {

    /**
     * Both utilities are null until init runs; getInterfaceElement and process dereference them.
     */
    Types mTypeUtils;
    Elements mElementUtils;

    @Override public synchronized void init(ProcessingEnvironment processingEnvironment) {
        super.init(processingEnvironment);
        mTypeUtils = processingEnvironment.getTypeUtils();
        mElementUtils = processingEnvironment.getElementUtils();
    }

    @Override public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnv) {
        Set<? extends Element> componentElements = roundEnv.getElementsAnnotatedWith(Component.class);
        boolean processed = false;
        for (Element componentElement : componentElements) {
            final Component componentAnnotation = componentElement.getAnnotation(Component.class);
            // This kind check must come before the TypeElement cast below, since interfaces, enums
            // or methods could also carry the annotation.
            if (componentElement.getKind() != ElementKind.CLASS) {
                error(componentElement, "@Component must annotate on a class");
                continue;
            }

            final TypeElement implElement = (TypeElement) componentElement;
            final Set<Modifier> modifierSet = componentElement.getModifiers();

            if (!modifierSet.contains(Modifier.PUBLIC)) {
                error(componentElement, "The class annotated by @Component must be has a PUBLIC modifier");
                continue;
            }

            if (modifierSet.contains(Modifier.ABSTRACT)) {
                error(componentElement, "The class annotated by @Component shouldn't has a ABSTRACT modifier");
                continue;
            }

            final List<? extends Element> enclosedElements = implElement.getEnclosedElements();
            final List<ExecutableElement> constructorElements = new ArrayList<ExecutableElement>();
            for (Element enclosedElement : enclosedElements) {
                // Constructors are found by their "<init>" name. A class with no declared
                // constructor still lists its implicit default one, so it passes. A class with a
                // no-arg and a one-arg constructor gives two entries and is rejected.
                if (enclosedElement.getSimpleName().toString().equals("<init>")) {
                    constructorElements.add((ExecutableElement) enclosedElement);
                }
            }

            if (!(constructorElements.size() == 1 && constructorElements.get(0).getParameters().size() <= 0)) {
                error(componentElement, "The class annotated by @Component, there is one and only one non-parameter constructor");
                continue;
            }

            try {
                final TypeElement interfaceElement = getInterfaceElement(componentAnnotation);

                // The factory goes into the interface's package, not the implementation's, so the
                // implementation must be reachable from there.
                final String packageName = mElementUtils.getPackageOf(interfaceElement).getQualifiedName().toString();
                final JavaFile javaFile = JavaFile.builder(packageName, createComponentFactory(implElement, interfaceElement)).build();
                javaFile.writeTo(processingEnv.getFiler());
                processed = true;
            } catch (IOException e) {
                error(componentElement, "create repository factory fail");
            }
        }

        return processed;
    }

    /**
     * Resolves the Class-valued annotation member to the element whose package and simple name the
     * generated factory takes.
     */
    private TypeElement getInterfaceElement(Component componentAnnotation) {
        TypeMirror typeMirror = null;
        try {
            // Accessing a Class-valued member during processing throws and carries the type mirror
            componentAnnotation.value();
        } catch (MirroredTypeException e) {
            typeMirror = e.getTypeMirror();
        }
        return (TypeElement) mTypeUtils.asElement(typeMirror);
    }

    private TypeSpec createComponentFactory(TypeElement implElement, TypeElement interfaceElement) {
        // Example: interface Repo in package a.b with implementation Impl yields a.b.Repo_Factory
        // implementing ComponentFactory<Repo>, whose create() returns new Impl().
        final TypeSpec.Builder typeBuilder = TypeSpec.classBuilder(interfaceElement.getSimpleName() + "_Factory");
        typeBuilder.addModifiers(Modifier.PUBLIC);
        typeBuilder.addSuperinterface(ParameterizedTypeName.get(ClassName.get(ComponentFactory.class), TypeName.get(interfaceElement.asType())));

        final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder("create");
        methodBuilder.addModifiers(Modifier.PUBLIC);
        methodBuilder.addAnnotation(Override.class);
        methodBuilder.returns(TypeName.get(interfaceElement.asType()));
        // $T with the implementation element makes JavaPoet emit an import and the simple name
        // rather than a hand-built string.
        methodBuilder.addStatement("return new $T()", implElement);
        typeBuilder.addMethod(methodBuilder.build());
        return typeBuilder.build();
    }

    private void error(Element element, String message, Object... args) {
        printMessage(Diagnostic.Kind.ERROR, element, message, args);
    }

    private void note(Element element, String message, Object... args) {
        printMessage(Diagnostic.Kind.NOTE, element, message, args);
    }

    private void printMessage(Diagnostic.Kind kind, Element element, String message, Object[] args) {
        // Formatting runs only when arguments are given, so a fixed message containing a percent
        // sign is printed unchanged.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        processingEnv.getMessager().printMessage(kind, message, element);
    }

    @Override public Set<String> getSupportedAnnotationTypes() {
        final Set<String> supportTypes = new LinkedHashSet<String>();
        supportTypes.add(Component.class.getCanonicalName());
        return supportTypes;
    }

    /**
     * Declaring the compiler's latest version keeps the processor from warning about newer source
     * levels.
     */
    @Override public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }
}
