/*
 * Tests the parser's command-line entry point by writing source texts to temporary files and
 * capturing what it prints. With one file, it lists each method of the top-level types with its
 * line range. With two sources and a diff, it prints how many methods were removed, added and
 * modified, and how many methods each version has. The tests pin three rules: methods match by
 * name alone, a hunk counts only strictly inside an old method's range, and a method hit by
 * several hunks counts once.
 */
package sollanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class parserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Method a spans lines 2 to 5; A.b and B.b are alike but for their lines; N.n is nested.
	private static final String OLD = "class A {\n\tvoid a() {\n\t\tx();\n\t\ty();\n\t}\n\tvoid b() {}\n"
			+ "\tclass N {\n\t\tvoid n() {}\n\t}\n}\nclass B {\n\tvoid b() {}\n}\n";

	// Writes each text to a file and starts parser with their paths, as from the command line.
	private String run(String... texts) throws IOException {
		String[] args = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			File file = folder.newFile();
			Files.write(file.toPath(), texts[i].getBytes());
			args[i] = file.getPath();
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is redirected so it can be returned; the finally block restores it even if main
		// throws.
		System.setOut(new PrintStream(printed));
		try {
			parser.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * Builds the five-line summary expected for a comparison, in the parser's order: removed,
	 * added, modified, new count, old count.
	 */
	private static String counts(int removed, int added, int modified, int count_new, int count_old) {
		return "Metodi rimossi: " + removed + "\nMetodi aggiunti: " + added + "\nMetodi modificati: " + modified
				+ "\nMetodi nuova versione: " + count_new + "\nMetodi vecchia versione: " + count_old + "\n";
	}

	@Test
	public void listsMethodsOfTopLevelTypes() throws IOException {
		String[] lines = run(OLD).split("\n");
		Arrays.sort(lines);
		assertArrayEquals(new String[] { "a: Optional[(line 2,col 2)-(line 5,col 2)]",
				"b: Optional[(line 12,col 2)-(line 12,col 12)]", "b: Optional[(line 6,col 2)-(line 6,col 12)]" }, lines);
	}

	@Test
	public void comparesTwoVersions() throws IOException {
		// A.b survives, so no name is removed and c counts as added.
		String source_new = OLD.replace("y();", "w();").replace("B {\n\tvoid b()", "B {\n\tvoid c()");
		String diff = "4c4\n< \t\ty();\n---\n> \t\tw();\n12c12\n< \tvoid b() {}\n---\n> \tvoid c() {}\n";
		assertEquals(counts(0, 1, 1, 3, 3), run(OLD, source_new, diff));
	}

	@Test
	public void matchesMethodsByNameOnly() throws IOException {
		// String.replace renames both b methods, so two are removed and two added, while a(int k)
		// still matches a.
		String source_new = OLD.replace("void a()", "void a(int k)").replace("void b()", "void z()");
		assertEquals(counts(2, 2, 0, 3, 3), run(OLD, source_new, ""));
	}

	@Test
	public void countsHunkStrictlyInsideOldRange() throws IOException {
		assertEquals(counts(0, 0, 0, 3, 3), run(OLD, OLD, "2c2\n< \tvoid a() {\n---\n> \tvoid a(int k) {\n"));
		assertEquals(counts(0, 0, 0, 3, 3), run(OLD, OLD, "5c5\n< \t}\n---\n> \t} \n"));
		assertEquals(counts(0, 0, 0, 3, 3), run(OLD, OLD, "1a2,3\n> \tint k;\n> \tint j;\n"));
		assertEquals(counts(0, 0, 1, 3, 3), run(OLD, OLD, "3d2\n< \t\tx();\n"));
	}

	@Test
	public void countsAddedClosingBraceOneLineDown() throws IOException {
		assertEquals(counts(0, 0, 0, 3, 3), run(OLD, OLD, "4a5,7\n> \t}\n> \tvoid c() {\n> \t\ty();\n"));
	}

	@Test
	public void countsMethodHitBySeveralHunksOnce() throws IOException {
		// Two hunks inside a still give one modified method.
		String diff = "3c3\n< \t\tx();\n---\n> \t\tv();\n4c4\n< \t\ty();\n---\n> \t\tw();\n";
		assertEquals(counts(0, 0, 1, 3, 3), run(OLD, OLD, diff));
	}
}
