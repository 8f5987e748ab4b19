UPDATE categories SET classification = ?, name = ?, enabled = ? WHERE id = ?
