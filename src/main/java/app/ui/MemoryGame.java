/*
 * Builds a twelve-card memory game inside a HubPanels card and repaints its board from the game
 * state. The constructor shuffles a deck of six symbol pairs, lays out a 3 by 4 grid of buttons
 * whose clicks go to DeferredAction2 with each card index, adds a new-game button, then paints
 * once through updateBoard. updateBoard reads deck, revealed, matched and moves, and sets every
 * card's face, colours, enabled state and description, plus the status line.
 */
package app.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class MemoryGame {
  public final HubPanels host;
  public final int hostStyle;
  public int moves;
  /**
   * Holds the symbol index for each card position, 0 to 5, with each index appearing twice after
   * the shuffle.
   */
  public final ArrayList deck;
  public final Button[] cards;
  /**
   * matched and revealed hold card positions, not symbol indexes, since updateBoard checks them
   * with the loop index.
   */
  public final HashSet matched;
  public final ArrayList revealed;
  public final TextView status;
  public final String[] symbols;
  public MemoryGame(HubPanels host) {
    this.host = host;
    this.deck = new ArrayList();
    this.cards = new Button[12];
    this.matched = new HashSet();
    this.revealed = new ArrayList();
    this.symbols = new String[]{"🌿", "⭐", "🌸", "☀️", "💎", "🦋"};
    this.hostStyle = host.generation;
    // Twelve cards holding each of the six symbol indexes twice.
    int index = 0;
    while(index < 12) {
      this.deck.add(index % 6);
      index++;
    }
    Collections.shuffle(this.deck);
    LinearLayout card = host.addCard(host.container);
    card.setPadding(host.dp(16), host.dp(16), host.dp(16), host.dp(16));
    host.addTitle(card, host.localize("لعبة الذاكرة", "Memory game", "Jeu de mémoire"));
    card.addView(host.createText(
      host.localize("اعثر على الأزواج الستة بأقل عدد من المحاولات.", "Find the six pairs in as few moves as possible.", "Retrouvez les six paires avec le moins d’essais."),
      12, host.mutedColor));
    this.status = host.createText("", 12, host.textColor);
    this.status.setTypeface(host.typeface, Typeface.BOLD);
    // A live region lets screen readers announce status changes, such as a new pair count, without
    // moving focus.
    this.status.setAccessibilityLiveRegion(1);
    card.addView(this.status);
    ViewGroup section = HubPanels.createSection(host, 480);
    int row = 0;
    while(row < 3) {
      ViewGroup line = host.createRow();
      int column = 0;
      while(column < 4) {
        // Row-major position: row 2, column 3 gives 11, matching the deck and cards indexes.
        int cardIndex = row * 4 + column;
        MinSizeButton cardButton = HubPanels.createTextAction(host, "we", new DeferredAction2(this, cardIndex, 2), 25);
        cardButton.setTag("memory-" + cardIndex);
        // Zero width with weight 1 makes the four buttons in a row share its width equally;
        // margins go only between neighbours.
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(0, -2, 1);
        if (column > 0) { parameters.setMarginStart(host.dp(6));
        }
        line.addView(cardButton, parameters); this.cards[cardIndex] = cardButton;
        column++;
      }
      LinearLayout.LayoutParams rowParameters = new LinearLayout.LayoutParams(-1, -2);
      if (row > 0) { rowParameters.topMargin = host.dp(6);
      }
      section.addView(line, rowParameters);
      row++;
    }
    card.addView(section);
    host.addButton(card, host.localize("لعبة جديدة", "New game", "Nouvelle partie"), new ActionRunnable3(7, this), true);
    // Paints the initial board once the whole grid exists, before any card has been clicked.
    this.updateBoard();
  }
  public final void updateBoard() {
    int index = 0;
    while(index < 12) {
      boolean visible = this.revealed.contains(index) || this.matched.contains(index);
      this.cards[index].setText(visible ? this.symbols[((Integer)this.deck.get(index)).intValue()] : "we");
      GradientDrawable drawable = this.host.roundedBackground(this.matched.contains(index)
        ? ((MainActivity)this.host.host.target).darkMode ? -14664131 : -1181963
        : visible ? this.host.surfaceColor : -16283508, 14);
      drawable.setStroke(this.host.dp(1), this.matched.contains(index) ? this.host.accentColor : this.host.borderColor);
      this.cards[index].setBackground(drawable);
      this.cards[index].setTextColor(visible ? this.host.textColor : -1);
      // A card is clickable only if it is unmatched and face down and fewer than two cards are
      // revealed. The whole board therefore locks while a pair is showing, until revealed changes.
      this.cards[index].setEnabled(!this.matched.contains(index) && !this.revealed.contains(index) && this.revealed.size() < 2);
      this.cards[index].setContentDescription(
        this.host.localize("بطاقة ", "Card ", "Carte ") + (index + 1) + (visible ? " · " + this.symbols[((Integer)this.deck.get(index)).intValue()] : ""));
      ++index;
    }
    String text = this.matched.size() == 12
      ? this.host.localize("أحسنت! أكملت كل الأزواج.", "Well done! All pairs found.", "Bravo ! Toutes les paires sont trouvées.")
      : this.host.localize("الأزواج: ", "Pairs: ", "Paires : ") + (this.matched.size() / 2) + " / 6";
    this.status.setText(text + " · " + this.host.localize("المحاولات: ", "Moves: ", "Essais : ") + this.moves);
  }
}
