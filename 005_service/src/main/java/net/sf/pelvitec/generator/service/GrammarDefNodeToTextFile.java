package net.sf.pelvitec.generator.service;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import net.sf.pelvitec.generator.entity.grammardefnode.GrammarDef;
import net.sf.pelvitec.generator.entity.grammardefnode.IGrammarDefNode;
import net.sf.pelvitec.generator.entity.grammardefnode.RuleDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesDef;
import net.sf.pelvitec.generator.entity.grammardefnode.RulesGroupListDef;
import net.sf.pelvitec.generator.entity.grammardefnode.StatementDef;
import net.sf.pelvitec.generator.service.grammardefnode.IGrammarDefVisitor;

/**
 * Singleton. Permet d'écrire un grammarDefNode dans un fichier textuel.
 *
 */
public final class GrammarDefNodeToTextFile implements IGrammarDefVisitor {

	/**
	 * L'unique instance.
	 */
	private static final GrammarDefNodeToTextFile INSTANCE = new GrammarDefNodeToTextFile();

	/**
	 * Retourne l'instance unique.
	 * 
	 * @return l'instance unique
	 */
	public static GrammarDefNodeToTextFile getInstance() {
		// The single instance keeps the writer and the indent count in fields, so calls to
		// generateTextFile must not overlap.
		return INSTANCE;
	}

	/**
	 * Le bufferedWriter utilisé.
	 */
	private transient BufferedWriter bufferedWriter;

	/**
	 * Le nombre d'espace pour chaque ligne.
	 */
	private transient int numberOfPad;

	/**
	 * Constructeur par défaut.
	 */
	private GrammarDefNodeToTextFile() {
		super();
		// aucun traitement
	}

	/** 
	 * Construit le fichier représentant le grammarDefNode.
	 * @param grammarDefNode l'objet qui va être écris dans le fichier.
	 * @param textFile le fichier où l'on écrira l'objet.
	 * @throws GrammarDefNodeVisitException en cas d'erreur
	 */
	public void generateTextFile(IGrammarDefNode grammarDefNode, File textFile)
			throws GrammarDefNodeVisitException {
		try {
			// Opening the stream creates or truncates the file; if it cannot be opened, the
			// resulting FileNotFoundException becomes a GrammarDefNodeVisitException.
			FileOutputStream fileOutputStream = new FileOutputStream(textFile);

			try {
				// "UTF8" is a Java charset alias for UTF-8. If it is rejected, no writer exists
				// yet, so the catch below closes the raw stream itself.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						fileOutputStream, "UTF8");
				bufferedWriter = new BufferedWriter(outputStreamWriter);
				// Reset the indent because the singleton keeps it from the previous call; each
				// file starts at column zero.
				numberOfPad = 0;
				// The node calls back beginVisit and endVisit, which write the nested "begin of"
				// and "end of" lines.
				try {
					grammarDefNode.accept(this);
				} finally {
					// on ferme le flux, aussi quand la visite échoue
					bufferedWriter.close();
				}
			} catch (UnsupportedEncodingException usee) {
				// on tente de fermer le flux
				try {
					fileOutputStream.close();
				} catch (IOException ignore) {
					// on remonte juste l'exception usee
				}

				throw new GrammarDefNodeVisitException(usee);
			}

		} catch (FileNotFoundException fnfe) {
			throw new GrammarDefNodeVisitException(fnfe);
		} catch (IOException ioe) {
			throw new GrammarDefNodeVisitException(ioe);
		}
	}

	/**
	 * Ecris begin of suivit du toString de grammarDef.
	 * @param grammarDef l'objet qui va être écris dans le fichier.
	 * @throws GrammarDefNodeVisitException en cas d'erreur
	 */
	private void cbeginVisit(IGrammarDefNode grammarDef)
			throws GrammarDefNodeVisitException {
		// begin
		try {
			addPad();
			bufferedWriter.write("begin of ");
			// le type
			bufferedWriter.write(grammarDef.toString());
			bufferedWriter.write('\n');
			// Increase after writing, so nodes visited inside are indented one space deeper. For
			// example, the root is at 0 spaces and its children at 1.
			numberOfPad++;
		} catch (IOException ioe) {
			throw new GrammarDefNodeVisitException(ioe);
		}
	}

	/**
	 * Ecris end of suivit du toString de grammarDef, ou du type pour un
	 * StatementDef.
	 * @param grammarDef l'objet qui va être écris dans le fichier.
	 * @throws GrammarDefNodeVisitException en cas d'erreur
	 */
	private void cendVisit(IGrammarDefNode grammarDef)
			throws GrammarDefNodeVisitException {
		// end
		try {
			// Decrease before writing, so each "end of" line lines up with its matching "begin of"
			// line.
			numberOfPad--;
			addPad();
			bufferedWriter.write("end of ");
			// le type
			if (grammarDef.getClass().equals(StatementDef.class)) {
				bufferedWriter
						.write(((StatementDef) grammarDef)
								.getStatementDefType().toString());
			} else {
				bufferedWriter.write(grammarDef.toString());
			}
			bufferedWriter.write('\n');
		} catch (IOException ioe) {
			throw new GrammarDefNodeVisitException(ioe);
		}
	}

	/**
	 * Ajoute des espaces.
	 * 
	 * @throws IOException en cas d'erreur
	 */
	private void addPad() throws IOException {
		for (int i = 0; i < numberOfPad; i++) {
			bufferedWriter.write(' ');
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginVisit(GrammarDef grammarDef)
			throws GrammarDefNodeVisitException {
		cbeginVisit(grammarDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endVisit(GrammarDef grammarDef)
			throws GrammarDefNodeVisitException {
		cendVisit(grammarDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginVisit(RulesGroupListDef rulesGroupListDef)
			throws GrammarDefNodeVisitException {
		cbeginVisit(rulesGroupListDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endVisit(RulesGroupListDef rulesGroupListDef)
			throws GrammarDefNodeVisitException {
		cendVisit(rulesGroupListDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginVisit(RulesDef rulesDef) throws GrammarDefNodeVisitException {
		cbeginVisit(rulesDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endVisit(RulesDef rulesDef) throws GrammarDefNodeVisitException {
		cendVisit(rulesDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beginVisit(RuleDef ruleDef) throws GrammarDefNodeVisitException {
		cbeginVisit(ruleDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endVisit(RuleDef ruleDef) throws GrammarDefNodeVisitException {
		cendVisit(ruleDef);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean beginVisit(StatementDef statementDef)
			throws GrammarDefNodeVisitException {
		cbeginVisit(statementDef);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endVisit(StatementDef statementDef)
			throws GrammarDefNodeVisitException {
		cendVisit(statementDef);
	}
}
