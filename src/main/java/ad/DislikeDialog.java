/*
 * Builds a one-column list dialog from a DislikeInfo and sends a tapped row back to whichever
 * callback is set. The constructor fills the rows once: filter-word names first, then the prompt's
 * name last. A row's position alone therefore tells which source it came from. The two setters may
 * be called before or after show(), because the click listener reads the callback fields only when
 * a row is tapped.
 */
package ad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog an ad shows when the user closes it: a list of the info's filter words, then its
 * personalization prompt if it has one. Picking a row hands it to the matching callback and
 * closes the dialog.
 */
public class DislikeDialog extends Dialog {
    private FilterWordCallback filterWordCallback;
    private PersonalizationCallback personalizationCallback;

    public DislikeDialog(Context context, final DislikeInfo info) {
        super(context);
        final List<FilterWord> words = info.getFilterWords();
        List<String> names = new ArrayList<>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        final PersonalizationPrompt prompt = info.getPersonalizationPrompt();
        // A null prompt adds no row, so every position then falls below words.size() and the
        // prompt branch cannot be reached.
        if (prompt != null) {
            names.add(prompt.getName());
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows below the word count map one to one onto words, and the single row after
                // them is the prompt. With 3 words, positions 0 to 2 pick a word and position 3
                // picks the prompt.
                if (position < words.size()) {
                    if (filterWordCallback != null) {
                        filterWordCallback.onFilterWordSelected(words.get(position));
                    }
                } else if (personalizationCallback != null) {
                    personalizationCallback.onPersonalizationPromptSelected(prompt);
                }
                // Closes on every tap, even when no callback is set for the tapped row.
                dismiss();
            }
        });
        setContentView(list);
    }

    public void setFilterWordCallback(FilterWordCallback callback) {
        filterWordCallback = callback;
    }

    public void setPersonalizationCallback(PersonalizationCallback callback) {
        personalizationCallback = callback;
    }

    public interface FilterWordCallback {
        void onFilterWordSelected(FilterWord word);
    }

    public interface PersonalizationCallback {
        void onPersonalizationPromptSelected(PersonalizationPrompt prompt);
    }
}
