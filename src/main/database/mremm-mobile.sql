-- The reference database that the build turns into the asset mremm-mobile.db3.
-- database_version must equal the string resource Database_DbVersion.
-- locale_id: 1 is English (UfLocale.ENGLISH), the base locale.

CREATE TABLE database_version (version TEXT NOT NULL);
INSERT INTO database_version VALUES ('1');

CREATE TABLE reference_topic_type (
    reference_topic_type_id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);
CREATE TABLE reference_topic_type_locale (
    reference_topic_type_id INTEGER NOT NULL REFERENCES reference_topic_type,
    locale_id INTEGER NOT NULL,
    title TEXT NOT NULL
);
CREATE TABLE reference_document (
    reference_document_id INTEGER PRIMARY KEY,
    locale_id INTEGER NOT NULL,
    file_name TEXT NOT NULL,
    title TEXT NOT NULL,
    reference_topic_type_id INTEGER NOT NULL REFERENCES reference_topic_type,
    oid TEXT NOT NULL,
    htmlbody TEXT
);
CREATE TABLE reference_topic (
    reference_topic_id INTEGER PRIMARY KEY,
    locale_id INTEGER NOT NULL,
    title TEXT,
    reference_topic_type_id INTEGER NOT NULL REFERENCES reference_topic_type,
    reference_document_id INTEGER REFERENCES reference_document,
    parent_reference_topic_id INTEGER REFERENCES reference_topic,
    display_order INTEGER NOT NULL,
    oid TEXT,
    display_with_children INTEGER NOT NULL DEFAULT 0,
    icon_resource_name TEXT,
    date TEXT
);
CREATE TABLE reference_document_image (
    reference_document_image_id INTEGER PRIMARY KEY,
    reference_document_id INTEGER NOT NULL REFERENCES reference_document,
    locale_id INTEGER NOT NULL,
    file_name TEXT NOT NULL,
    image BLOB NOT NULL
);

INSERT INTO reference_topic_type VALUES (1, 'mremm');
INSERT INTO reference_topic_type_locale VALUES (1, 1, 'Radiation Emergency Reference');

INSERT INTO reference_document VALUES
(1, 1, 'scarcetool.html', 'Scarce Resources Triage', 1, 'D01',
 '<h1>Scarce Resources Triage</h1><p>When casualties outnumber care, sort patients by the injury and by the estimated dose, and give scarce resources first to those who are most likely to benefit from them.</p>'),
(2, 1, 'countermeasures.html', 'Radiation Countermeasures', 1, 'D02',
 '<h1>Radiation Countermeasures</h1><p>Some medicines block the uptake of a radioactive material or speed its removal from the body. Each one works only for particular isotopes, so find out what the patient was exposed to first.</p>'),
(3, 1, 'starttriage.html', 'START Triage', 1, 'D03',
 '<h1>START Triage</h1><p>Sort adult casualties in under a minute each by walking, breathing, circulation and mental status into immediate, delayed, minor and expectant groups.</p>'),
(4, 1, 'jumpstarttriage.html', 'JumpSTART Triage', 1, 'D04',
 '<h1>JumpSTART Triage</h1><p>An adaptation for children, whose normal breathing rates differ from adults. For adults use <a href="refEngine://ref?topicType=mremm&fileName=starttriage.html">START Triage</a>.</p>'),
(5, 1, 'salttriage.html', 'SALT Triage', 1, 'D05',
 '<h1>SALT Triage</h1><p>Sort, Assess, Lifesaving interventions, Treatment and transport: a global sort by voice commands, then an individual assessment of each casualty.</p>'),
(6, 1, 'aboutmremm.html', 'About This App', 1, 'D06',
 '<h1>About This App</h1><p>Reference material for health care providers who treat people after a radiation emergency. The content is stored on the device and works without a network connection.</p>'),
(7, 1, 'disclaimer.html', 'Disclaimer', 1, 'D07',
 '<h1>Disclaimer</h1><p>This information supports, and does not replace, the judgement of trained clinicians. Follow the instructions of the local emergency authorities.</p>'),
(8, 1, 'doseestimator.html', 'Dose Estimator', 1, 'D08',
 '<h1>Dose Estimator</h1><p>The time from exposure to the onset of vomiting and the fall in lymphocyte counts over the first days give an early estimate of the whole-body dose.</p>'),
(9, 1, 'radiationunits.html', 'Radiation Units', 1, 'D09',
 '<h1>Radiation Units</h1><p>The gray (Gy) measures absorbed dose; the sievert (Sv) measures the effective dose to the body. One gray equals 100 rad; one sievert equals 100 rem.</p>'),
(10, 1, 'contacts.html', 'Emergency Contacts', 1, 'D10',
 '<h1>Emergency Contacts</h1><p>Call your local poison center and public health department first. National guidance is at <a href="https://www.cdc.gov/radiation-emergencies/">the radiation emergencies pages</a>.</p>'),
(11, 1, 'exposure.html', 'External Exposure', 1, 'D11',
 '<h1>External Exposure</h1><p>A patient exposed to radiation but not contaminated is no danger to staff. Treat injuries first, then record the time of onset of any symptoms.</p>'),
(12, 1, 'combinedinjury.html', 'Combined Injury', 1, 'D12',
 '<h1>Combined Injury</h1><p>Burns or trauma together with a significant dose make the outlook worse. Close wounds early, before the blood counts fall.</p>'),
(13, 1, 'externalcontamination.html', 'External Contamination', 1, 'D13',
 '<h1>External Contamination</h1><p>Removing the outer clothing takes off most of the contamination. Wash the skin gently with lukewarm water. See the <a href="refEngine://ref?topicType=mremm&topic=Videos">Videos</a> for a demonstration.</p>'),
(14, 1, 'internalcontamination.html', 'Internal Contamination', 1, 'D14',
 '<h1>Internal Contamination</h1><p>Material that is swallowed, breathed in or enters through a wound stays in the body. Collect urine and nasal swabs to identify it.</p>'),
(15, 1, 'cesium137.html', 'Cesium-137', 1, 'D15',
 '<h1>Cesium-137</h1><p>A beta and gamma emitter with a half-life of about 30 years that spreads through the soft tissues of the body.</p>'),
(16, 1, 'iodine131.html', 'Iodine-131', 1, 'D16',
 '<h1>Iodine-131</h1><p><img src="thyroid.png" alt="Thyroid"> A beta and gamma emitter with a half-life of about 8 days that collects in the thyroid gland.</p>'),
(17, 1, 'decontamination.html', 'Patient Decontamination', 1, 'D17',
 '<h1>Patient Decontamination</h1><video controls preload="none" width="100%">Your device cannot play this video.</video><p>Undress, wash and cover the patient, working from head to toe.</p>');

INSERT INTO reference_document_image VALUES
(1, 16, 1, 'thyroid.png', X'89504E470D0A1A0A0000000D4948445200000010000000100802000000909168360000003A4944415478DA63F84F226040E3EBB51D4443F83460AAC6D4C34050359A1E06625423EB612052355CCF88D54072B0921371E4240D72121F31000079A70E3F653BD5060000000049454E44AE426082');

-- (id, locale, title, type, document, parent, display order, oid, display with children, icon, date)
INSERT INTO reference_topic VALUES
(1, 1, 'Management Algorithms', 1, NULL, NULL, 1, 'T01', 0, NULL, '2024-03-01 09:00:00'),
(2, 1, 'Dose Estimator', 1, 8, NULL, 2, 'T02', 0, NULL, '2024-05-20 09:00:00'),
(3, 1, NULL, 1, 1, NULL, 3, 'T03', 0, NULL, '2023-11-02 09:00:00'),
(4, 1, 'Isotopes of Interest', 1, NULL, NULL, 4, 'T04', 0, NULL, '2024-01-15 09:00:00'),
(5, 1, NULL, 1, 2, NULL, 5, 'T05', 0, NULL, '2023-06-30 09:00:00'),
(6, 1, 'Videos', 1, NULL, NULL, 6, 'T06', 0, NULL, '2024-08-12 09:00:00'),
(7, 1, NULL, 1, 3, NULL, 7, 'T07', 0, NULL, '2022-04-04 09:00:00'),
(8, 1, NULL, 1, 4, NULL, 8, 'T08', 0, NULL, '2022-04-05 09:00:00'),
(9, 1, NULL, 1, 5, NULL, 9, 'T09', 0, NULL, '2022-04-06 09:00:00'),
(10, 1, 'Radiation Units', 1, 9, NULL, 10, 'T10', 0, NULL, '2021-09-09 09:00:00'),
(11, 1, 'Emergency Contacts', 1, 10, NULL, 11, 'T11', 0, NULL, '2024-10-01 09:00:00'),
(12, 1, NULL, 1, 6, NULL, 12, 'T12', 0, NULL, '2020-01-01 09:00:00'),
(13, 1, NULL, 1, 7, NULL, 13, 'T13', 0, NULL, '2020-01-02 09:00:00'),
(14, 1, 'Contamination', 1, NULL, 1, 1, 'T14', 0, NULL, NULL),
(15, 1, 'External Exposure', 1, 11, 1, 2, 'T15', 0, 'mremmRadiationIcon', NULL),
(16, 1, 'Combined Injury', 1, 12, 1, 3, 'T16', 0, NULL, NULL),
(17, 1, 'External Contamination', 1, 13, 14, 1, 'T17', 0, NULL, NULL),
(18, 1, 'Internal Contamination', 1, 14, 14, 2, 'T18', 0, NULL, NULL),
(19, 1, NULL, 1, 15, 4, 1, 'T19', 0, NULL, NULL),
(20, 1, NULL, 1, 16, 4, 2, 'T20', 0, NULL, NULL),
(21, 1, NULL, 1, 17, 6, 1, 'T21', 0, NULL, NULL);
